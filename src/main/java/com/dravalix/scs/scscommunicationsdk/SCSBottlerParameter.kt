package com.dravalix.scs.scscommunicationsdk

/**
 * A bottler's parameter: its name, whether it may be written, and its bounds (declared with
 * properties, which its Kotlin implementation overrides).
 */
interface SCSBottlerParameter {
    /**
     * limit and value may be null; check them before use.
     */
    val limit: Double?
    val name: String
    val value: Double?
    val isEnabled: Boolean
}
