/*
 * Turns a cooler-identifiers update builder into a request with the same fixed RequestImpl
 * arguments. It adds a mutable update state that starts at UPDATE_BEACON and can be changed from
 * outside only through setState. It reports state machine 10 and progress factor 0, and allows
 * data item reads.
 */
package com.dravalix.scs.scscommunicationsdk

class CoolerIdentifiersUpdateRequestImpl(builder: SCSCoolerIdentifiersUpdateRequestBuilder) :
    RequestImpl(
        builder.getAuthorisation(),
        builder.getKeepConnectionAlive(),
        additionalHistoryDataIncluded = false,
        startTime = 0,
        endTime = 0,
        requestType = "CoolerIdentifiersUpdateRequest"), SCSCoolerIdentifiersUpdateRequest,
    InternalRequest {

    /**
     * Volatile, so a state written by one thread through setState is seen by readers on other
     * threads.
     */
    @Volatile
    var updateCoolerIdentifierState = UpdateCoolerIdentifiersStateMachine.UPDATE_BEACON
        private set

    fun setState(updateCoolerIdentifiersState: UpdateCoolerIdentifiersStateMachine) {
        updateCoolerIdentifierState = updateCoolerIdentifiersState
    }

    override val stateMachine: Int
        get() = 10
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Requires an exact class match, and the update state plays no part in equality or
        // hashing.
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
        get() = 0
    override fun allowDataItemReads(): Boolean = true

    companion object
}
