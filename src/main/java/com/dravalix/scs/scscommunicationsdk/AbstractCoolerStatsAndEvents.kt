package com.dravalix.scs.scscommunicationsdk

import java.util.Collections

internal abstract class AbstractCoolerStatsAndEvents(
    scsCoolerName: String,
    macAddress: String?,
    stats: List<SCSCoolerStatisticsSet>,
    coolerEvents: List<SCSCoolerEvent>,
    eventsTime: Long,
    coolerSetupVersion: String?,
    coolerFirmwareVersion: String?
) : SCSCoolerEventsAndStatistics {

    /**
     * A List containing SCSCooler statistics.
     */
    protected val stats: List<SCSCoolerStatisticsSet> = stats

    /**
     * A List containing SCSCooler events.
     */
    protected val coolerEvents: List<SCSCoolerEvent> = coolerEvents

    /**
     * The timestamp for the collected information.
     */
    override val timestamp: Long  = eventsTime

    /**
     * A string representation of the current statistics and SCSCoolerEvents aggregate.
     *
     * @return String containing the number of SCSCoolerEvents and sets of statistics
     * being managed by this instance
     */
    override fun toString(): String {
        // Read-only views are used only for their sizes; the underlying lists are not copied.
        val events = Collections.unmodifiableList(coolerEvents)
        val stats = Collections.unmodifiableList(stats)
        val msg = String.format(
            "Collected %s events and %s sets of statistics.",
            events.size,
            stats.size
        )

        return msg
    }
}
