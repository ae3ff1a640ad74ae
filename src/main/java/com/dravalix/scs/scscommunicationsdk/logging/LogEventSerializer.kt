/*
 * Encodes a LogEvent as the bare eventName string and decodes any string back into a new LogEvent.
 */
package com.dravalix.scs.scscommunicationsdk.logging

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object LogEventSerializer : KSerializer<LogEvent> {
    /**
     * Describes the value as a primitive STRING, named after the JVM class name.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(LogEvent::class.java.name, PrimitiveKind.STRING)
    /**
     * Builds a fresh instance for any input, including names outside the companion constants.
     */
    override fun deserialize(decoder: Decoder): LogEvent = LogEvent(decoder.decodeString())
    override fun serialize(encoder: Encoder, value: LogEvent) = encoder.encodeString(value.eventName)
}
