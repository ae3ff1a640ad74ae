package com.dravalix.scs.scscommunicationsdk

/**
 * A cooler event spanning a start and an end time (declared with properties, which its Kotlin
 * implementation overrides).
 */
interface SCSCoolerEvent {
    /**
     * The event runs from startTime to endTime; the two are not checked against each other here.
     */
    val endTime: Long
    val description: String
    val eventType: Int
    val startTime: Long
}
