/*
 * Encodes and decodes LogData as an 11-element structure with kotlinx.serialization. The
 * descriptor fixes each field's index, and deserialize, serialize and childSerializers all rely on
 * that same order. Decoding gathers fields into locals and a bitmask of the indices seen, then
 * hands both to the LogData constructor. Encoding writes every field in index order. Type,
 * category and feature use LogData.childSerializers, while the other structured fields use
 * dedicated serializers.
 */
package com.dravalix.scs.scscommunicationsdk

import com.dravalix.scs.scscommunicationsdk.logging.AppInfo
import com.dravalix.scs.scscommunicationsdk.logging.AssetInfo
import com.dravalix.scs.scscommunicationsdk.logging.DeviceInfo
import com.dravalix.scs.scscommunicationsdk.logging.LogCategory
import com.dravalix.scs.scscommunicationsdk.logging.LogData
import com.dravalix.scs.scscommunicationsdk.logging.LogEvent
import com.dravalix.scs.scscommunicationsdk.logging.LogEventSerializer
import com.dravalix.scs.scscommunicationsdk.logging.LogFeature
import com.dravalix.scs.scscommunicationsdk.logging.LogLabel
import com.dravalix.scs.scscommunicationsdk.logging.LogLabelSerializer
import com.dravalix.scs.scscommunicationsdk.logging.LogType

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object LogDataSerializer : GeneratedSerializer<LogData> {
    /**
     * Elements are added in index order 0 to 10, and all are flagged non-optional; reordering one
     * means changing the matching index in all three methods.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dravalix.scs.scscommunicationsdk.logging.LogData", this, 11).apply {
            addElement("origin", false)
            addElement("logType", false)
            addElement("category", false)
            addElement("event", false)
            addElement("feature", false)
            addElement("label", false)
            addElement("timeStamp", false)
            addElement("trackID", false)
            addElement("assetInfo", false)
            addElement("appInfo", false)
            addElement("deviceInfo", false)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): LogData {
        val pd: SerialDescriptor = descriptor
        // Element reads must sit between beginStructure and endStructure on the same descriptor.
        val b: CompositeDecoder = decoder.beginStructure(pd)
        val cs = LogData.childSerializers

        // Bit n is set once element n is decoded; for example, input holding only origin and
        // timeStamp leaves bm at 1 or 64, which is 65.
        var bm: Int = 0
        var o: String? = null
        var lty: LogType? = null
        var lca: LogCategory? = null
        var lev: LogEvent? = null
        var lfb: LogFeature? = null
        var lla: LogLabel? = null
        // Fields that never appear keep these defaults (0 for the timestamp, null for the others),
        // and bm tells the constructor which ones those are.
        var ts: Long = 0
        var ti: String? = null
        var ai: AssetInfo? = null
        var ap: AppInfo? = null
        var di: DeviceInfo? = null

        var loop = true

        while (loop) {
            // decodeElementIndex returns -1 (DECODE_DONE) when the structure ends, and the format
            // decides the order of indices. A repeated index overwrites the earlier value, and the
            // previous value is passed as the old value to decodeSerializableElement.
            when (val idx: Int = b.decodeElementIndex(pd)) {
                -1 -> loop = false
                0 -> {
                    o = b.decodeStringElement(pd, 0)
                    bm = bm or 1
                }
                1 -> {
                    // The unchecked cast assumes index 1 of LogData.childSerializers holds the
                    // LogType serializer, and indices 2 and 4 are assumed the same way below.
                    lty = b.decodeSerializableElement(pd, 1, cs[1] as KSerializer<LogType>, lty)
                    bm = bm or 2
                }
                2 -> {
                    lca = b.decodeSerializableElement(pd, 2, cs[2] as KSerializer<LogCategory>, lca)
                    bm = bm or 4
                }
                3 -> {
                    // Event and label bypass the child array and use their own serializers, and
                    // childSerializers lists the same choice.
                    lev = b.decodeSerializableElement(pd, 3, LogEventSerializer, lev)
                    bm = bm or 8
                }
                4 -> {
                    lfb = b.decodeSerializableElement(pd, 4, cs[4] as KSerializer<LogFeature>, lfb)
                    bm = bm or 16
                }
                5 -> {
                    lla = b.decodeSerializableElement(pd, 5, LogLabelSerializer, lla)
                    bm = bm or 32
                }
                6 -> {
                    ts = b.decodeLongElement(pd, 6)
                    bm = bm or 64
                }
                7 -> {
                    ti = b.decodeStringElement(pd, 7)
                    bm = bm or 128
                }
                8 -> {
                    ai = b.decodeSerializableElement(pd, 8, AssetInfoSerializer, ai)
                    bm = bm or 256
                }
                9 -> {
                    ap = b.decodeSerializableElement(pd, 9, AppInfoSerializer, ap)
                    bm = bm or 512
                }
                10 -> {
                    di = b.decodeSerializableElement(pd, 10, DeviceInfoSerializer, di)
                    bm = bm or 1024
                }
                else -> throw UnknownFieldException(idx)
            }
        }
        b.endStructure(pd)
        // The bitmask goes in as the constructor's first argument, ahead of the fields in
        // descriptor order.
        return LogData(bm, o, lty, lca, lev, lfb, lla, ts, ti, ai, ap, di)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: LogData) {
        val pd: SerialDescriptor = descriptor
        val out: CompositeEncoder = encoder.beginStructure(pd)
        val cs = LogData.childSerializers

        // Serialization writes all 11 elements unconditionally, so the output always holds every
        // field.
        out.encodeStringElement(pd, 0, value.origin)
        out.encodeSerializableElement(pd, 1, cs[1] as KSerializer<LogType>, value.logType)
        out.encodeSerializableElement(pd, 2, cs[2] as KSerializer<LogCategory>, value.category)
        out.encodeSerializableElement(pd, 3, LogEventSerializer, value.event)
        out.encodeSerializableElement(pd, 4, cs[4] as KSerializer<LogFeature>, value.feature)
        out.encodeSerializableElement(pd, 5, LogLabelSerializer, value.label)
        out.encodeLongElement(pd, 6, value.timeStamp)
        out.encodeStringElement(pd, 7, value.trackID)
        out.encodeSerializableElement(pd, 8, AssetInfoSerializer, value.assetInfo)
        out.encodeSerializableElement(pd, 9, AppInfoSerializer, value.appInfo)
        out.encodeSerializableElement(pd, 10, DeviceInfoSerializer, value.deviceInfo)
        out.endStructure(pd)
    }

    /**
     * The serializer at each position must match both the descriptor index and the one used in
     * serialize and deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val cs = LogData.childSerializers
        return arrayOf(
            StringSerializer,
            cs[1],
            cs[2],
            LogEventSerializer,
            cs[4],
            LogLabelSerializer,
            LongSerializer,
            StringSerializer,
            AssetInfoSerializer,
            AppInfoSerializer,
            DeviceInfoSerializer,
        )
    }
}
