/*
 * Converts AssetInfo to and from a structure for kotlinx.serialization formats; the structure has
 * a single required string element, controllerID. Decoding reads element indices until the decoder
 * reports it is done, then builds AssetInfo from a presence mask and the value it read.
 */
package com.dravalix.scs.scscommunicationsdk

import com.dravalix.scs.scscommunicationsdk.logging.AssetInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object AssetInfoSerializer : GeneratedSerializer<AssetInfo> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.dravalix.scs.scscommunicationsdk.logging.AssetInfo",
        AssetInfoSerializer, 1
    ).apply {
        // The false flag marks controllerID as not optional.
        addElement("controllerID", false)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY

    override fun deserialize(decoder: Decoder): AssetInfo {
        val dec = decoder.beginStructure(descriptor)
        // Bit 0 is set once controllerID is read. AssetInfo's constructor receives this mask, and
        // the value stays null when the element was absent.
        var seen1 = 0
        var controllerID: String? = null
        loop@ while (true) {
            // A repeated controllerID overwrites the earlier value, and any index other than 0
            // throws UnknownFieldException.
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    controllerID = dec.decodeStringElement(descriptor, 0)
                    seen1 = seen1 or 0x1
                }

                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        return AssetInfo(seen1, controllerID)
    }

    override fun serialize(encoder: Encoder, value: AssetInfo) {
        val gen = encoder.beginStructure(descriptor)
        gen.encodeStringElement(descriptor, 0, value.controllerID)
        gen.endStructure(descriptor)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // There is one serializer per element, in descriptor index order.
        return arrayOf(StringSerializer)
    }
}
