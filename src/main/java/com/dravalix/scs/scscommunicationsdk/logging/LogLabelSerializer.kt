/*
 * Encodes a LogLabel as the bare labelName string and decodes any string back into a new LogLabel.
 */
package com.dravalix.scs.scscommunicationsdk.logging

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object LogLabelSerializer : KSerializer<LogLabel> {
    /**
     * Describes the value as a primitive STRING, named after the JVM class name.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(LogLabel::class.java.name, PrimitiveKind.STRING)
    /**
     * Builds a fresh instance for every decoded value, so it never returns LogLabel.SUCCESS
     * itself.
     */
    override fun deserialize(decoder: Decoder): LogLabel = LogLabel(decoder.decodeString())
    override fun serialize(encoder: Encoder, value: LogLabel) = encoder.encodeString(value.labelName)
}
