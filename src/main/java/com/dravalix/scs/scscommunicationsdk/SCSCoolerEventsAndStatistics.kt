package com.dravalix.scs.scscommunicationsdk

/**
 * The events and statistics sets read from a cooler, with the raw timestamp of the newest of them
 * (declared with properties, which its Kotlin implementation overrides).
 */
interface SCSCoolerEventsAndStatistics {
    val events: List<SCSCoolerEvent>
    /**
     * This is raw cooler time, the value a later track request passes as its track id.
     */
    val timestamp: Long
    val statistics: List<SCSCoolerStatisticsSet>
}
