package com.melretia.vhlite.networkUtils

import com.google.gson.annotations.SerializedName

/**
 * BaseResponse to use as a BaseClass for Api response models.
 *
 */
open class BaseResponse {
    @SerializedName("success")
    private val success: Boolean = false

    @SerializedName("status")
    private val status: Boolean = false

    @SerializedName("code")
    private val code: Int = 0

    @SerializedName("message")
    private val message: String = ""

    /**
     * Returns 0 when the JSON has no "code" field, and message returns an empty string likewise.
     */
    fun getCode(): Int {
        return code
    }


    fun getMessage(): String {
        return message
    }


    fun getSuccess(): Boolean {
        return success
    }
}
