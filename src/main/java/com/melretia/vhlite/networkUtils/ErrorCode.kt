package com.melretia.vhlite.networkUtils

/**
 * ErrorCode for API call
 *
 */
internal class ErrorCode {
}
