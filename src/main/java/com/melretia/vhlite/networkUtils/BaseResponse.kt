package com.melretia.vhlite.networkUtils

import com.google.gson.annotations.SerializedName

/**
 * BaseResponse to use as a BaseClass for Api response models.
 *
 */
open class BaseResponse {
    @SerializedName("success")
    val success: Boolean = false

    @SerializedName("status")
    private val status: Boolean = false

    /**
     * 0 when the JSON has no "code" field, and message is an empty string likewise.
     */
    @SerializedName("code")
    val code: Int = 0

    @SerializedName("message")
    val message: String = ""
}
