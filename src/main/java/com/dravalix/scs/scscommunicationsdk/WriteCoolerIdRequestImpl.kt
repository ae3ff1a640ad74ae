/*
 * Carries a write-cooler-identifier request. The identifier value is copied once from the builder,
 * but the identifier name is read from the stored builder on each call. It also holds a volatile
 * step counter that other code advances through setState.
 */
package com.dravalix.scs.scscommunicationsdk

/**
 * Internal request object used to store all necessary data to perform write cooler identifier
 * operation on cooler.
 */
class WriteCoolerIdRequestImpl : RequestImpl, SCSWriteCoolerIdRequest, InternalRequest {
    /**
     * The builder is kept whole so that getIdentifierName can read it later, so any change to the
     * builder after construction shows up there.
     */
    val builder: SCSWriteCoolerIdRequestBuilder
    /**
     * {@inheritDoc}
     */
    override val identifierValue: String?
    @Volatile
    var writeCoolerIdentifierState = 0
        private set

    fun setState(writeParameterState: Int) {
        writeCoolerIdentifierState = writeParameterState
    }

    constructor(builder: SCSWriteCoolerIdRequestBuilder) : super(
        builder.authorisation,
        builder.keepConnectionAlive,
        false,
        0L,
        0L,
        "WriteCoolerIdRequest"
    ) {
        this.builder = builder
        // The value is copied once, so later changes to the builder's value are not seen.
        identifierValue = builder.identifierValue
    }

    override fun getIdentifierName(): SCSCoolerIdentifier {
        return builder.identifierName
    }

    override fun getRequestAuthorisation(): SCSAuthorisation? {
        return authorisation
    }

    override fun timeOffsetBetweenSystemTimeAndProvidedTime(): Long {
        return super.timeOffsetBetweenSystemTimeAndProvidedTime
    }

    override fun getProgressAdjustmentFactor(): Int {
        return 12
    }

    override fun allowDataItemReads(): Boolean {
        return false
    }

    /**
     * Returns a fixed identifier, 8, which differs from the 7 returned by
     * WriteBeaconConfigurationRequestImpl.
     */
    override fun getStateMachine(): Int {
        return 8
    }

    companion object
}
