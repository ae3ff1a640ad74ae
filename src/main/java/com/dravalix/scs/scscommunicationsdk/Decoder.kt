package com.dravalix.scs.scscommunicationsdk

import java.io.Reader

/**
 * Decodes the event blocks read from a cooler into a JSON document
 * `{events, statistics, errors}`, and gives the seed of the cooler's RC4 authorisation.
 */
interface Decoder : ItemLoader {
    /**
     * Returns before the decoding ends; the JSON arrives on the Reader as it is written.
     */
    fun decodeAsync(
        timestampAtEnd: Long,
        deviceTimeAtEnd: Long,
        timeZoneOffset: Int,
        protocolVersion: Int,
        frames: Array<ByteArray>,
        frameAddresses: IntArray,
        timeZoneId: String,
        timeZoneDbPath: String
    ): Reader
}
