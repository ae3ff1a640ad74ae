/*
 * Queued write-store-hours request whose base request is built with zero, null and false
 * arguments. It reports fixed values: state 12, request type 5 and always ready. lastSeen mirrors
 * the inherited timestamp. Equality and hashing defer to the base class.
 */
package com.dravalix.scs.scscommunicationsdk

/**
 * WriteStoreHours Request
 */
class WriteStoreHoursRequestImpl protected constructor() : RequestImpl(0L, null, 0L, false, 0, null), SCSWriteStoreHoursRequest,
    QueuedRequest {

    override val state: Int
        get() = 12

    override val isReady: Boolean
        get() = true

    override val requestType: Int
        get() = 5

    override val lastSeen: Long
        get() = timestamp

    override val authorisation: SCSAuthorisation?
        get() = super.authorisation

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class is required, so a subclass instance never equals this one.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as WriteStoreHoursRequestImpl

        return true
    }

    override fun toString(): String {
        return "WriteStoreHoursRequest"
    }

    /**
     * Not part of equals or hashCode.
     */
    @Volatile
    var requestState: BleState? = null
}
