/*
 * Immutable record of one cooler event with its UTC start and end times, flags, type and
 * description, exposed through SCSCoolerEvent and also usable as an AbstractBleOperation. The
 * startTime, endTime and description properties read the matching constructor values. Equality and
 * hashing use all six fields, so two events match only when every field does.
 */
package com.dravalix.scs.scscommunicationsdk

internal class CoolerEventImpl(

    val coolerId: String,

    val startTimeUtc: Long,

    val endTimeUtc: Long,

    val eventFlags: Int,

    override val eventType: Int,

    val eventDescription: String

) : AbstractBleOperation(), SCSCoolerEvent {

    override val startTime
        get() = startTimeUtc

    override val endTime
        get() = endTimeUtc

    override val description
        get() = eventDescription

    /**
     * Checks the fields in declaration order and returns false at the first difference.
     */
    override fun equals(`object`: Any?): Boolean {

        if (this === `object`) {
            return true
        }

        if (`object` !is CoolerEventImpl) {

            return false
        }

        if (coolerId != `object`.coolerId) {

            return false
        }

        if (startTimeUtc != `object`.startTimeUtc) {

            return false
        }

        if (endTimeUtc != `object`.endTimeUtc) {

            return false
        }

        if (eventFlags != `object`.eventFlags) {

            return false
        }

        if (eventType != `object`.eventType) {

            return false
        }

        return if (eventDescription != `object`.eventDescription)

            false
        else

            true

    }

    /**
     * Combines the same six fields as equals with the multiply-by-31 scheme, so equal events hash
     * alike.
     */
    override fun hashCode(): Int {

        var result = coolerId.hashCode()

        result = 31 * result + startTimeUtc.hashCode()

        result = 31 * result + endTimeUtc.hashCode()

        result = 31 * result + eventFlags

        result = 31 * result + eventType

        result = 31 * result + eventDescription.hashCode()

        return result

    }

    override fun toString(): String {

        return "SCSCoolerEvent{" +

            "eventType=" + eventType +

            ", eventDescription=''" +

            '}'.toString()

    }

}
