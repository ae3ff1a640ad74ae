/*
 * Represents a request to write one parameter, reading its identifier and values from the builder
 * it was made from. The RequestImpl constructor gets the builder's authorisation and keep-alive
 * flag plus fixed values. The state field is changed through setState and read by other code.
 * Equality and hashing add the three parameter fields to the RequestImpl comparison.
 */
package com.dravalix.scs.scscommunicationsdk

class WriteParameterRequestImpl(
    val builder: SCSWriteParameterRequestBuilder
) : RequestImpl(builder.authorisation, builder.keepConnectionAlive, false, 0L, 0L, "WriteParameterRequest"), SCSWriteParameterRequest, InternalRequest {
    /**
     * Volatile, so a value set on one thread is seen by readers on another.
     */
    @Volatile
    var writeParameterState = 0
        private set

    override val namedParameterValue: String?
        get() = builder.namedParameterValue

    override val parameterId: String
        get() = builder.parameter!!

    override val parameterValue: Float?
        get() = builder.parameterValue

    override val requestAuthorisation: SCSAuthorisation
        get() = super.authorisation

    fun setState(writeParameterState: Int) {
        this.writeParameterState = writeParameterState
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
        return 3
    }

    override fun hashCode(): Int {
        // Uses the same three fields as equals, and null fields add nothing, so equal requests
        // hash alike.
        var hashCode = super.hashCode()
        val namedParameterValue = this.namedParameterValue

        if (namedParameterValue != null) {
            hashCode = hashCode * 89 + namedParameterValue.hashCode()
        }

        if (this.parameterValue != null) {
            hashCode = hashCode * 89 + this.parameterValue!!.hashCode()
        }

        return hashCode * 89 + this.parameterId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Exact class comparison means a subclass instance is never equal to this one.
        if (other == null || WriteParameterRequestImpl::class.java != other.javaClass) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }

        val impl = other as WriteParameterRequestImpl

        return (this.parameterId == impl.parameterId
                && this.namedParameterValue == impl.namedParameterValue
                && this.parameterValue == impl.parameterValue)
    }

    companion object
}
