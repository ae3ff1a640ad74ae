package com.melretia.vhlite.networkUtils

/**
 * ErrorModel for API call
 */
internal data class ErrorModel(
    val statusCode: Int = 0,

    val message: String? = null,

    val tag: String? = null
)
