/*
 * Converts AppInfo to and from any kotlinx.serialization format as a five-element structure:
 * appType goes through the serializer held in AppInfo.childSerializers, and the other four are
 * plain strings. The descriptor fixes the element names and indexes that both deserialize and
 * serialize use. Deserialize records which elements it saw in a bit mask and hands that mask to
 * the AppInfo constructor.
 */
package com.dravalix.scs.scscommunicationsdk

import com.dravalix.scs.scscommunicationsdk.logging.AppInfo
import com.dravalix.scs.scscommunicationsdk.logging.AppType

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializer for element: AppInfo.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object AppInfoSerializer : GeneratedSerializer<AppInfo> {
    /**
     * Element indexes 0 to 4 follow the order of the addElement calls below, and the false flag
     * marks each element as not optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.dravalix.scs.scscommunicationsdk.logging.AppInfo", this, 5).apply {
        addElement("appType", false)
        addElement("activationCode", false)
        addElement("appVersion", false)
        addElement("sdkVersion", false)
        addElement("appIdentifier", false)
    }

    /**
     * The order must match the descriptor indexes, and index 0 reuses AppInfo's own serializer for
     * appType.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            AppInfo.childSerializers[0], 
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer
        )
    }

    override fun deserialize(decoder: Decoder): AppInfo {
        val dec = decoder.beginStructure(descriptor)
        var readMore : Boolean
        // Bit i is set when element i is read, so all five present gives 1+2+4+8+16 = 31, and a
        // missing appVersion leaves 27.
        var seenFields = 0
        var appType: AppType? = null
        var activationCode: String? = null
        var appVersion: String? = null
        var sdkVersion: String? = null
        var appIdentifier: String? = null
        readMore = true
        // Elements are taken in whatever order the format supplies them. A repeated index
        // overwrites the earlier value, and for appType the value read so far is passed in as the
        // previous value.
        while (readMore) {
            // An index of -1 ends the loop, and any index above 4 throws UnknownFieldException.
            val idx = dec.decodeElementIndex(descriptor)
            when (idx) {
                -1 -> readMore = false
                0 -> {
                    appType = dec.decodeSerializableElement(descriptor, 0, AppInfo.childSerializers[0] as KSerializer<AppType>, appType)
                    seenFields = seenFields or 1
                }
                1 -> {
                    activationCode = dec.decodeStringElement(descriptor, 1)
                    seenFields = seenFields or 2
                }
                2 -> {
                    appVersion = dec.decodeStringElement(descriptor, 2)
                    seenFields = seenFields or 4
                }
                3 -> {
                    sdkVersion = dec.decodeStringElement(descriptor, 3)
                    seenFields = seenFields or 8
                }
                4 -> {
                    appIdentifier = dec.decodeStringElement(descriptor, 4)
                    seenFields = seenFields or 16
                }
                else -> throw UnknownFieldException(idx)
            }
        }
        dec.endStructure(descriptor)
        // Elements that were never read reach the constructor as null, together with the mask.
        return AppInfo(seenFields, appType, activationCode, appVersion, sdkVersion, appIdentifier)
    }

    /**
     * Writes all five elements in index order, so no element is ever left out of the output.
     */
    override fun serialize(encoder: Encoder, value: AppInfo) {
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, AppInfo.childSerializers[0] as KSerializer<AppType>, value.appType)
        output.encodeStringElement(descriptor, 1, value.activationCode)
        output.encodeStringElement(descriptor, 2, value.appVersion)
        output.encodeStringElement(descriptor, 3, value.sdkVersion)
        output.encodeStringElement(descriptor, 4, value.appIdentifier)
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
