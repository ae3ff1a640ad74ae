/*
 * Builds a track request by copying the builder's fields and passes the name TrackRequest to the
 * base class. It always reports ready and request type 0, and its state is 1 when persistent and 5
 * otherwise. Equality adds the track id and four flags to the base comparison. count takes no part
 * in either equals or hashCode, so requests differing only in count are equal.
 */
package com.dravalix.scs.scscommunicationsdk

/**
 * The type Track request.
 */
class TrackRequestImpl(builder: SCSTrackRequestBuilder) : RequestImpl(builder.id, builder.authorisation, 
    builder.timestamp, builder.isResponseRequired, builder.retryCount,
    "TrackRequest"), SCSTrackRequest {
    val trackId: Long
    val count: Int
    val isAllowPartial: Boolean
    val isSecure: Boolean
    val isPersistent: Boolean
    val isVerbose: Boolean

    /**
     * Volatile, so a status written on one thread is visible to reads on another without locking.
     */
    @Volatile
    var status: StatusCode = SizedBufferVariantOne.instance
    override val lastSeen: Long
        get() = timestamp
    override val isReady: Boolean
        get() = true
    override val requestType: Int
        get() = 0

    override val state: Int
        get() = if (isPersistent) 1 else 5

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false

        val that = o as TrackRequestImpl?

        return if (trackId != that!!.trackId) false else if (isVerbose != that.isVerbose) false else if (isPersistent != that.isPersistent) false else if (isAllowPartial != that.isAllowPartial) false else if (isSecure != that.isSecure) false else true
    }

    /**
     * Folds the fields that equals compares into the base hash, using 89 as the multiplier.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 89 * result + trackId.hashCode()
        result = 89 * result + isVerbose.hashCode()
        result = 89 * result + isPersistent.hashCode()
        result = 89 * result + isAllowPartial.hashCode()
        // A flag that is always false
        result = 89 * result + false.hashCode()
        result = 89 * result + isSecure.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackRequest"
    }

    /**
     * Runs after the base constructor, which has already taken the id, authorisation, timestamp,
     * response flag and retry count from the same builder.
     */
    init {
        trackId = builder.trackId
        count = builder.count
        isAllowPartial = builder.isPartial
        isSecure = builder.isSecure
        isPersistent = builder.isPersistent
        isVerbose = builder.isVerbose
    }
}
