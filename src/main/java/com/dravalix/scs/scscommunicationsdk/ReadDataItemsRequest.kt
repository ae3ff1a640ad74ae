/*
 * Request of type 1 for reading data items, created only by subclasses through the protected
 * constructor, which passes fixed base values. It reports ready only when the object is a
 * PreparedReadDataItemsRequest. It compares by the base request state plus its data item list.
 */
package com.dravalix.scs.scscommunicationsdk

internal open class ReadDataItemsRequest protected constructor() :
    RequestImpl(0L, null, 0L, false, 0, null), SCSReadDataItemsRequest, QueuedRequest {

    override var dataItems: ArrayList<CoolerDataItemBase>? = null

    var selection: ResponseBase? = null

    override val requestType
        get() = 1

    override val state
        get() = 12

    override val isReady: Boolean
        get() = this is PreparedReadDataItemsRequest

    override val authorisation
        get() = super.authorisation

    override val lastSeen
        get() = timestamp

    override fun getDataItemName() : String? {
        return null
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false

        val that = o as ReadDataItemsRequest

        // Kotlin's == already handles null, so both branches give the same list comparison, and
        // selection takes no part in it.
        return if (dataItems == null) that.dataItems == null else dataItems == that.dataItems

    }

    override fun hashCode(): Int {

        var result = super.hashCode()

        val items = dataItems
        if (items != null) {
            // The list is mixed in with multiplier 89 only when present, so a null list leaves the
            // base hash unchanged at this step.
            result = 89 * result + items.hashCode()
        }
        result = 89 * result + (selection?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "ReadDataItemRequest"
    }
}
