/*
 * Holds one cooler's collected statistics for the span from startTime to endTime and hands them
 * out through the SCSCooler statistics set interface. startTime serves as the raw timestamp and
 * endTime as the last-updated time. Equality and hashing cover every field, so two sets match only
 * when all values and the whole stats list match.
 */
package com.dravalix.scs.scscommunicationsdk

import java.util.Collections

internal class CoolerStatistics(
    val coolerId: String,
    val startTime: Long,
    val endTime: Long,
    val statsCount: Int,
    val stats: ArrayList<Any>
) : AbstractBleOperation(), SCSCoolerStatisticsSet {

    private val average: Double = 0.0

    override fun getRawTimestamp(): Long {
        return startTime
    }

    override fun getStatistics(): MutableList<Any>{
        // Returns a read-only view of stats, not a copy: mutating calls on the result throw
        // UnsupportedOperationException, but later changes to the stats list itself still show
        // through.
        return Collections.unmodifiableList(stats)
    }

    override fun getLastUpdated(): Long {
        return endTime
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoolerStatistics) return false
        if (coolerId != other.coolerId) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (statsCount != other.statsCount) return false
        // List equality compares elements pairwise in order, so the same entries in a different
        // order are unequal.
        if (stats != other.stats) return false
        if (average.compareTo(other.average) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        var result = coolerId.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + statsCount.hashCode()
        result = 31 * result + stats.hashCode()
        result = 31 * result + average.hashCode()
        return result
    }

    override fun toString(): String {
        val unmodifiableList = Collections.unmodifiableList(stats)
        // Reports the number of entries actually in stats, which need not equal statsCount.
        return "Statistics Collected: " + unmodifiableList.size
    }
}
