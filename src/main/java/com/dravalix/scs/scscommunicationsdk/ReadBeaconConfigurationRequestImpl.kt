/*
 * Request that reads beacon configuration and tracks its progress through ReadBeaconStates in a
 * volatile field starting at READ_IBEACON_START. It answers the InternalRequest queries with fixed
 * values and base-class data.
 */
package com.dravalix.scs.scscommunicationsdk

/**
 * The base constructor gets the builder's authorisation and keep-alive, plus fixed false, 0 and 0
 * arguments and a request name.
 */
internal class ReadBeaconConfigurationRequestImpl(
    builder: SCSReadBeaconConfigurationRequestBuilder,
) : RequestImpl(builder.authorisation, builder.keepConnectionAlive, false, 0L, 0L, "ReadBeaconConfigurationRequest"), SCSReadBeaconConfigurationRequest,
    InternalRequest {

    /**
     * Volatile so that a state set on one thread is seen by reads on another.
     */
    @Volatile
    private var readBeaconStateHandlerState: ReadBeaconStates = ReadBeaconStates.READ_IBEACON_START

    fun readBeaconStateHandlerState(): ReadBeaconStates {
        return readBeaconStateHandlerState
    }

    fun setReadBeaconStateHandlerState(beaconStateHandlerState: ReadBeaconStates) {
        readBeaconStateHandlerState = beaconStateHandlerState
    }

    override fun timeOffsetBetweenSystemTimeAndProvidedTime(): Long {
        return super.timeOffsetBetweenSystemTimeAndProvidedTime
    }

    override fun allowDataItemReads(): Boolean {
        return false
    }

    override fun getProgressAdjustmentFactor(): Int {
        return 12
    }

    override fun getStateMachine(): Int {
        return 6
    }

    override fun getRequestAuthorisation(): SCSAuthorisation? {
        return super.authorisation
    }

    companion object
}
