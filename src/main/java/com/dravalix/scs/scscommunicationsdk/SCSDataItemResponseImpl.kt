package com.dravalix.scs.scscommunicationsdk

internal abstract class SCSDataItemResponseImpl : SCSDataItemResponse {

    /**
     * Reading dataItemId, dataItemDisplayName or displayValue before assignment throws.
     * PeripheralResponseImpl never sets the two id fields.
     */
    override lateinit var dataItemId : String
    override lateinit var dataItemDisplayName : String
    override var rawValue: Int = 0
    override lateinit var displayValue: String
    override var units: String = ""
    override var scale: Double = 0.0
    override var precision: Double = 0.0

}
