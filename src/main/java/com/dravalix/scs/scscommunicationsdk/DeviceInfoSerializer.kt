/*
 * Converts DeviceInfo to and from kotlinx.serialization formats using a four-element structure
 * descriptor. deserialize reads elements in whatever order the decoder reports, records each seen
 * index in a bitmask, and builds DeviceInfo only once all four are present. serialize writes the
 * four strings in index order. The descriptor, childSerializers and both methods must agree on the
 * same index-to-field order.
 */
package com.dravalix.scs.scscommunicationsdk

import com.dravalix.scs.scscommunicationsdk.logging.DeviceInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * [DeviceInfoSerializer]
 * Serializer for the [DeviceInfo] data type.
 */
object DeviceInfoSerializer : GeneratedSerializer<DeviceInfo> {
    /**
     * The count 4 must equal the number of addElement calls; false marks each element as required,
     * and serial names such as deviceID are what appear in the encoded form.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.dravalix.scs.scscommunicationsdk.logging.DeviceInfo", this, 4
    ).apply {
        addElement("osVersion", false)
        addElement("deviceID", false)
        addElement("osName", false)
        addElement("deviceName", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer, StringSerializer, StringSerializer, StringSerializer)
    }

    override fun deserialize(decoder: Decoder): DeviceInfo {
        // Element index i sets bit 1 shl i, so seeing all four elements gives 15.
        var seenFields = 0
        var osVersion: String? = null
        var deviceId: String? = null
        var osName: String? = null
        var deviceName: String? = null

        val compositeDecoder = decoder.beginStructure(descriptor)
        loop@ while (true) {
            // DECODE_DONE ends the loop; an index outside 0 to 3 throws UnknownFieldException.
            when (val i = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    osVersion = compositeDecoder.decodeStringElement(descriptor, 0)
                    seenFields = seenFields or 1
                }
                1 -> {
                    deviceId = compositeDecoder.decodeStringElement(descriptor, 1)
                    seenFields = seenFields or 2
                }
                2 -> {
                    osName = compositeDecoder.decodeStringElement(descriptor, 2)
                    seenFields = seenFields or 4
                }
                3 -> {
                    deviceName = compositeDecoder.decodeStringElement(descriptor, 3)
                    seenFields = seenFields or 8
                }
                else -> throw UnknownFieldException(i)
            }
        }

        compositeDecoder.endStructure(descriptor)

        // All four fields are required
        if ((seenFields and 15) != 15) {
            // If osName is missing, seenFields is 11, and 11 and 15 is 11, so the missing-field
            // exception names that element.
            throwMissingFieldException(seenFields, 15, descriptor)
        }

        // Each !! cannot fail here because every bit was checked above.
        return DeviceInfo(
            osVersion = osVersion!!,
            deviceId = deviceId!!,
            osName = osName!!,
            deviceName = deviceName!!
        )
    }

    override fun serialize(encoder: Encoder, value: DeviceInfo) {
        val compositeEncoder = encoder.beginStructure(descriptor)

        compositeEncoder.encodeStringElement(descriptor, 0, value.osVersion)
        compositeEncoder.encodeStringElement(descriptor, 1, value.deviceId)
        compositeEncoder.encodeStringElement(descriptor, 2, value.osName)
        compositeEncoder.encodeStringElement(descriptor, 3, value.deviceName)

        compositeEncoder.endStructure(descriptor)
    }

    /**
     * DeviceInfo has no type parameters, so there are no argument serializers.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
