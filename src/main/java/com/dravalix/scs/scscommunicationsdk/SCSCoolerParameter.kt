package com.dravalix.scs.scscommunicationsdk

/** A parameter of a cooler: its range, whether it may be written, its precision and its named values. */
interface SCSCoolerParameter : SCSCoolerDataItem {
    /**
     * The bounds are Float but precision is Double, so convert before comparing.
     */
    val minValue: Float
    val maxValue: Float
    val isWritable: Boolean
    val precision: Double
    val discreteValues: ArrayList<String>
}
