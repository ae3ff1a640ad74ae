/*
 * Turns a cooler-capabilities builder into a request. The builder's authorisation and keep-alive
 * flag go to RequestImpl, along with history data off, zero start and end times and a fixed type
 * string. It reports state machine 2 and progress factor 10, and blocks data item reads.
 */
package com.dravalix.scs.scscommunicationsdk

class CoolerCapabilitiesRequestImpl(builder: SCSCoolerCapabilitiesRequestBuilder) : RequestImpl(
    builder.getAuthorisation(),
    builder.getKeepConnectionAlive(),
    additionalHistoryDataIncluded = false,
    startTime = 0,
    endTime = 0,
    requestType = "CoolerCapabilitiesRequest"), SCSCoolerCapabilitiesRequest,
    InternalRequest {

    override val stateMachine: Int
        get() = 2
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Requires an exact class match, so instances of other RequestImpl types never compare
        // equal even when their shared fields match.
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        return super.equals(other)
    }

    override val requestAuthorisation: SCSAuthorisation
        get() = super.authorisation

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun timeOffsetBetweenSystemTimeAndProvidedTime(): Long {
        return super.timeOffsetBetweenSystemTimeAndProvidedTime
    }

    override val progressAdjustmentFactor: Int
        get() = 10
    override fun allowDataItemReads(): Boolean = false

    companion object
}
