/*
 * Exposes a parameter record as SCSBottlerParameter: name is parameterId, value is minValue, limit
 * is maxValue, and isEnabled is isWritable.
 */
package com.dravalix.scs.scscommunicationsdk

data class BottlerParameterImpl(
    val parameterId: String,
    val minValue: Double?,
    val maxValue: Double?,
    val isWritable: Boolean
) : SCSBottlerParameter {

    override val name: String
        get() = parameterId

    override val value: Double?
        get() = minValue

    override val isEnabled: Boolean
        get() = isWritable

    override val limit: Double?
        get() = maxValue

}
