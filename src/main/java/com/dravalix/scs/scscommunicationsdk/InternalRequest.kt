/*
 * Contract for timing, progress, retry, state-machine, authorisation and keep-alive values that a
 * request supplies.
 */
package com.dravalix.scs.scscommunicationsdk

interface InternalRequest {

    val currentTimeInMs: Long

    fun timeOffsetBetweenSystemTimeAndProvidedTime(): Long

    fun allowDataItemReads(): Boolean

    fun getProgressAdjustmentFactor(): Int

    fun resetRetryCounts(): Boolean

    fun getStateMachine(): Int

    fun getRequestAuthorisation(): SCSAuthorisation?

    val keepConnectionAlive: Int
}
