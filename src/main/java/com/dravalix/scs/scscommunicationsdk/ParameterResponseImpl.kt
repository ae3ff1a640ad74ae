/*
 * Builds a parameter data-item response by copying constructor arguments into the inherited base
 * fields, and adds availability and min/max bounds. A null units argument throws at the !! in
 * init.
 */
package com.dravalix.scs.scscommunicationsdk

internal class ParameterResponseImpl (
    parameterId: String,
    parameterDisplayName: String,
    rawValue: Int,
    units: String?,
    displayValue: String,
    scale: Double,
    precision: Double,
    val available: Boolean,
    val minValue: Float,
    val maxValue: Float,
) : SCSDataItemResponseImpl(), SCSParameterResponse {

    init {
        this.dataItemId = parameterId
        this.dataItemDisplayName = parameterDisplayName
        this.rawValue = rawValue
        this.units = units!!
        this.displayValue = displayValue
        this.scale = scale
        this.precision = precision
    }
}
