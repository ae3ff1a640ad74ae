/*
 * Shared mutable fields for data-item responses; the lateinit ones throw if read before a subclass
 * sets them.
 */
package com.dravalix.scs.scscommunicationsdk

internal abstract class SCSDataItemResponseImpl : SCSDataItemResponse {

    lateinit var dataItemId : String
    lateinit var dataItemDisplayName : String
    var rawValue: Int = 0
    lateinit var displayValue: String
    var units: String = ""
    var scale: Double = 0.0
    var precision: Double = 0.0

}
