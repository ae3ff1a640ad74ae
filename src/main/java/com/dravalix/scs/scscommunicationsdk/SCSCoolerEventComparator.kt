/*
 * Orders two cooler events by ascending startTime, as a two-argument function that sorting can
 * use.
 */
package com.dravalix.scs.scscommunicationsdk

internal object SCSCoolerEventComparator
    : (SCSCoolerEvent, SCSCoolerEvent) -> Int {
    override fun invoke(
        o1: SCSCoolerEvent,
        o2: SCSCoolerEvent
    ): Int {
        return o1.startTime
            .compareTo(o2.startTime)
    }
}
