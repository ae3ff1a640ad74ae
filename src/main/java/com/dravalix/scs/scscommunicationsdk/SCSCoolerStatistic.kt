package com.dravalix.scs.scscommunicationsdk

/**
 * One cooler statistic: its value and label (declared with properties, which its Kotlin
 * implementation overrides).
 */
interface SCSCoolerStatistic {
    /**
     * This is a Double, so whole counts also arrive as doubles.
     */
    val value: Double
    val label: String
}
