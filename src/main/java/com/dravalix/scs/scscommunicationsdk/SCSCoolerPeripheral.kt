package com.dravalix.scs.scscommunicationsdk

/** A peripheral of a cooler, with the precision of its values. */
interface SCSCoolerPeripheral : SCSCoolerDataItem {
    /**
     * A peripheral is a data item but not a parameter, so it has no range and no writability.
     */
    val precision: Double
}
