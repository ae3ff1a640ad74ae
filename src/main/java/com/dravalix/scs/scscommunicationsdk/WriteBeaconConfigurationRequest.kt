/*
 * Request of type 7 that carries a beacon configuration taken from its builder, along with the
 * builder's authorisation and retry count. It never reports ready. Its requestState starts as
 * ValueVariantSix.instance and is volatile, so a change made on one thread is seen on others.
 */
package com.dravalix.scs.scscommunicationsdk

internal class WriteBeaconConfigurationRequest : RequestImpl, SCSWriteBeaconConfigurationRequest, QueuedRequest {

    val beaconConfiguration: BeaconConfigurationImpl

    override val requestType

        get() = 7

    @Volatile
    var requestState : ValueBase = ValueVariantSix.instance

    override val isReady: Boolean

        get() = false

    override val state

        get() = 12

    override val authorisation

        get() = super.authorisation

    override val lastSeen

        get() = timestamp

    constructor(builder: SCSWriteBeaconConfigurationRequestBuilder)

            : super(

        0L,

        builder.authorisation,

        0L,

        false,

        builder.retryCount,

        "WriteBeaconConfigurationRequest"

    ) {

        beaconConfiguration = builder.mBeaconConfiguration

    }

    override fun equals(o: Any?): Boolean {

        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false

        val that = o as WriteBeaconConfigurationRequest

        // Requires the very same configuration object, not merely an equal one, on top of the base
        // request equality.
        return this.beaconConfiguration === that.beaconConfiguration

    }

    override fun hashCode(): Int {

        var result = super.hashCode()

        // Uses the configuration's own hashCode, so requests holding the same configuration object
        // hash alike.
        result = 89 * result + beaconConfiguration.hashCode()

        return result

    }

    override fun toString(): String {
        return "WriteBeaconConfigurationRequest"
    }
}
