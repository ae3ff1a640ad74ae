/*
 * Holds one named Double reading and exposes it as SCSCoolerStatistic's label and value, with
 * value-based equality.
 */
package com.dravalix.scs.scscommunicationsdk

class CoolerStatisticImpl internal constructor(
    @JvmField
    internal val statisticName: String,
    internal val statisticValue: Double
) : SCSCoolerStatistic {

    /**
     * A Double representing the value monitored by the SCSCoolerStatistic.
     */
    override val value: Double
        get() = statisticValue

    /**
     * A String representing the monitored attribute of the SCSCoolerStatistic.
     */
    override val label: String
        get() = statisticName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoolerStatisticImpl) return false

        if (statisticName != other.statisticName) return false
        // Values are compared with Double.compareTo, so NaN equals NaN and 0.0 differs from -0.0.
        // Double.hashCode draws the same distinctions, so equal objects get equal hashes.
        if (statisticValue.compareTo(other.statisticValue) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = statisticName.hashCode()
        result = 31 * result + statisticValue.hashCode()
        // This constant adds the same amount to every hash, so it changes no equality outcome.
        result = 31 * result + 1.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoolerStatisticImpl(statisticName=$statisticName, statisticValue=$statisticValue, code=1)"
    }
}
