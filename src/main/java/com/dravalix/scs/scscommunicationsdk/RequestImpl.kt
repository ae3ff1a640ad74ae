/*
 * Base for queued requests. It holds an id, an optional authorisation, a timestamp, a response
 * flag, a retry count and a name. Equality requires the same concrete class and then compares only
 * the response flag, name, authorisation and retry count, so requests that differ only in id or
 * timestamp are equal. hashCode uses those same four values.
 */
package com.dravalix.scs.scscommunicationsdk

/**
 * The type Request.
 */
abstract class RequestImpl(

    val requestId: Long,
    override val authorisation: SCSAuthorisation?,
    val timestamp: Long,
    val isResponseRequired: Boolean,
    override val retryCount: Int,
    val requestName: String?
) : SCSRequest, QueuedRequest {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val request = o as RequestImpl

        return isResponseRequired == request.isResponseRequired
                && requestName == request.requestName
                && authorisation == request.authorisation
                && retryCount == request.retryCount
    }

    override fun hashCode(): Int {
        var result = 31 * (authorisation?.hashCode() ?: 0) + retryCount
        result = 31 * result + if (isResponseRequired) 1 else 0
        result = 31 * result + (requestName?.hashCode() ?: 0)
        return result
    }
}
