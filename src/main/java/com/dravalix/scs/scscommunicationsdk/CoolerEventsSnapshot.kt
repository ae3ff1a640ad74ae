/*
 * Snapshot of one cooler's statistics and events that hands its data to
 * AbstractCoolerStatsAndEvents and exposes it only through read-only lists.
 */
package com.dravalix.scs.scscommunicationsdk

import java.util.Collections

internal class CoolerEventsSnapshot : AbstractCoolerStatsAndEvents {

    constructor(

        coolerName: String,

        bottlerAssetName: String?,

        statistics: List<SCSCoolerStatisticsSet>,

        events: List<SCSCoolerEvent>,

        coolerEventBlocks: List<SCSEventBlock>,

        createdTimeUtc: Long,

        sailorUuid: String?,

        errorCode: String?

    ) : super(

        coolerName,
        bottlerAssetName,
        statistics,
        events,
        createdTimeUtc,
        sailorUuid,
        errorCode
    )

    /**
     * Each read wraps the base class list in a fresh read-only view, so later changes to that list
     * still show through.
     */
    override val events: List<com.dravalix.scs.scscommunicationsdk.SCSCoolerEvent>
        get() = Collections.unmodifiableList(coolerEvents)

    override val statistics: List<com.dravalix.scs.scscommunicationsdk.SCSCoolerStatisticsSet>
        get() = Collections.unmodifiableList(stats)
}
