/*
 * Carries a write-beacon request: the beacon configuration taken from its builder, plus a mutable
 * step counter that uses the WriteBeaconStates values. Other code moves the request through its
 * steps by calling setWriteBeaconStateHandlerState and reads the step back through
 * writeBeaconStateHandlerState. Both methods use the same volatile field.
 */
package com.dravalix.scs.scscommunicationsdk

/**
 * Internal request object used to store all necessary data to perform write beacon operation on
 * cooler.
 */
class WriteBeaconConfigurationRequestImpl : RequestImpl, SCSWriteBeaconConfigurationRequest,
        InternalRequest {
    private val beaconConfiguration: SCSBeaconConfiguration
    /**
     * The field is volatile, so a step set on one thread is seen by the others. It starts at
     * WRITE_IBEACON_START (1).
     */
    @Volatile
    @WriteBeaconStates.WriteBeaconStatesTypeDef
    var state: Int = WriteBeaconStates.WRITE_IBEACON_START

    /**
     * Every argument after the builder's authorisation and keep-alive flag is fixed, so these
     * requests differ only in their configuration and in what the base class stores.
     */
    constructor(builder: SCSWriteBeaconConfigurationRequestBuilder) : super(
        builder.authorisation,
        builder.keepConnectionAlive,
        false,
        0L,
        0L,
        "WriteBeaconConfigurationRequest"
    ) {
        beaconConfiguration = builder.beaconConfiguration
    }

    /**
     * Two requests are equal only when they have the same runtime class, equal base-class state
     * and equal configurations. The step counter is left out of the comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        if (!super.equals(other)) return false
        other as WriteBeaconConfigurationRequestImpl
        return beaconConfiguration == other.beaconConfiguration
    }

    override fun getRequestAuthorisation(): SCSAuthorisation? {
        return authorisation
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The multiplier 89 mixes in the same configuration that equals compares, which keeps
        // hashCode consistent with equals.
        result = 89 * result + beaconConfiguration.hashCode()
        return result
    }

    /**
     * Any Int is accepted here, because the typedef annotation is checked only at source level.
     */
    fun setWriteBeaconStateHandlerState(beaconStateHandlerState: Int) {
        state = beaconStateHandlerState
    }

    override fun timeOffsetBetweenSystemTimeAndProvidedTime(): Long {
        return super.timeOffsetBetweenSystemTimeAndProvidedTime
    }

    fun writeBeaconStateHandlerState(): Int {
        return state
    }

    override fun getBeaconConfiguration(): SCSBeaconConfiguration {
        return beaconConfiguration
    }

    override fun getProgressAdjustmentFactor(): Int {
        return 12
    }

    override fun allowDataItemReads(): Boolean {
        return false
    }

    /**
     * Returns a fixed identifier, 7, which differs from the 8 returned by
     * WriteCoolerIdRequestImpl.
     */
    override fun getStateMachine(): Int {
        return 7
    }

    companion object
}
