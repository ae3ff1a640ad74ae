package com.melretia.vhlite.networkUtils

/**
 * NetworkResponse sealed class to handle Response wrappers.
 *
 */
sealed class NetworkResponse<out T> {
    /**
     * The data is never null because Success only accepts non-null types.
     */
    data class Success<out T : Any>(val data: T) : NetworkResponse<T>()

    /**
     * The status is the HTTP code, or -1 when no response was received.
     */
    data class Error(val errorMessage: String, val status: Int) : NetworkResponse<Nothing>()
}
