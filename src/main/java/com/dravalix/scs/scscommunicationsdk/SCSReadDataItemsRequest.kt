package com.dravalix.scs.scscommunicationsdk

/** A request to read data items from a cooler (declared with a property, which its Kotlin implementation overrides). */
interface SCSReadDataItemsRequest : SCSRequest {
    /**
     * This may be null as well as empty; check for both.
     */
    val dataItems: List<SCSCoolerDataItem>?

    fun getDataItemName(): String?
}
