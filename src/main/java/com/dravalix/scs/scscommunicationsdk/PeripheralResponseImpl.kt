/*
 * Peripheral data-item response that fills only the raw value, units and display text of the base;
 * null units throws in init.
 */
package com.dravalix.scs.scscommunicationsdk

internal class PeripheralResponseImpl (
    rawValue: Int,
    units: String?,
    displayValue: String,
    val isPeripheralPresentTestApplies: Boolean,
    val isPeripheralPresent: Boolean,
) : SCSDataItemResponseImpl(), SCSPeripheralResponse {

    init {
        this.rawValue = rawValue
        this.units = units!!
        this.displayValue = displayValue
    }
}
