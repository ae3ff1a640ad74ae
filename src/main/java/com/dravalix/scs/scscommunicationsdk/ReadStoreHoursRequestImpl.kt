package com.dravalix.scs.scscommunicationsdk

/**
 * The type Read store hours request.
 */
internal class ReadStoreHoursRequestImpl : ReadDataItemsRequest(), SCSReadStoreHoursRequest {

    /** The keys of the registers that hold the store hours. */
    var registerNames: List<String> = emptyList()


    /**
     * The time this request was created, taken from the base request.
     */
    override val lastSeen: Long
        get() = timestamp

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Requires the exact class and base equality, then compares the data items.
        if (o != null && ReadStoreHoursRequestImpl::class.java == o.javaClass && super.equals(o)) {
            val that = o as ReadStoreHoursRequestImpl
            return dataItems == that.dataItems
        }
        return false
    }

    /**
     * Combines the base hash with the data items, consistent with [equals], so these requests
     * can be used as hash-map keys or set members.
     */
    override fun hashCode(): Int {
        val base = super.hashCode()
        // Mixes the data items into the base hash
        return 31 * base + java.util.Objects.hashCode(dataItems)
    }
}
