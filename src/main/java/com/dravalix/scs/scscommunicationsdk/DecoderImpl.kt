package com.dravalix.scs.scscommunicationsdk

import app.ble.BlockDecodeTask
import java.io.PipedReader
import java.io.PipedWriter
import java.io.Reader
import java.io.Writer

/**
 * The decoder of the SDK's native library (scs_communication_decoder): the decoding runs on the
 * SDK's executor and streams its JSON into a pipe that the caller reads.
 */
class DecoderImpl : Decoder {

    override fun decodeAsync(
        timestampAtEnd: Long,
        deviceTimeAtEnd: Long,
        timeZoneOffset: Int,
        protocolVersion: Int,
        frames: Array<ByteArray>,
        frameAddresses: IntArray,
        timeZoneId: String,
        timeZoneDbPath: String
    ): Reader {
        val writer = PipedWriter()
        // The pipe holds 64 * 1024 = 65536 chars. The decoding thread blocks when the pipe is
        // full, so the caller must read to the end or that executor thread stays blocked.
        val reader = PipedReader(writer, 64 * 1024)
        // JVM arrays are covariant, so the Array<ByteArray> is passed as Array<Any?> without a
        // copy.
        @Suppress("UNCHECKED_CAST")
        BinaryUtils.executor.execute(
            BlockDecodeTask(
                writer, this, timestampAtEnd, deviceTimeAtEnd, timeZoneOffset, protocolVersion,
                frames as Array<Any?>, frameAddresses, timeZoneId, timeZoneDbPath
            )
        )
        return reader
    }

    /** Decodes [blocks] (header and data of each, at [blockAddresses]) and writes the JSON to [out]. */
    external fun decode(
        timestampAtEnd: Long,
        deviceTimeAtEnd: Long,
        timeZoneOffset: Int,
        protocolVersion: Int,
        blocks: Array<Any?>,
        blockAddresses: IntArray?,
        timeZoneId: String?,
        timeZoneDbPath: String,
        out: Writer
    )

    external override fun loadItemA(dev: Any?): IntArray
}
