/*
 * Immutable value for one parsed register test, as built by parseTest from JSON.
 */
package com.dravalix.scs.scscommunicationsdk

data class ControllerTest(
    val dataType: String,
    val offset: Int,
    val testValue: Int,
    val successResultValue: Int
)
