/*
 * Reads little-endian integers, converts between bytes and lowercase hex, and parses strings. It
 * also holds a shared cached thread pool, and runOnExecutor blocks on that pool.
 */
package com.dravalix.scs.scscommunicationsdk

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object BinaryUtils {

    val executor: ExecutorService = Executors.newCachedThreadPool()
    fun readUInt16LE(data: ByteArray, offset: Int): Int {
        // Each byte is masked to 0..255 before combining, so bytes 0x34, 0x12 give 0x1234 (4660).
        return (data[offset].toInt() and 0xff) + ((data[offset + 1].toInt() and 0xff) shl 8)
    }

    fun toHexStringRange(from: Int, bytes: ByteArray, to: Int): String {
        val hexChars = StringBuilder()
        // Both ends are inclusive, so from=0, to=1 yields four hex characters.
        for (i in from..to) {
            hexChars.append(String.format("%02x", bytes[i]))
        }
        return hexChars.toString()
    }

    fun toHexString(bytes: ByteArray): String {
        val hexChars = StringBuilder()
        for (byte in bytes) {
            hexChars.append(String.format("%02x", byte))
        }
        return hexChars.toString()
    }

    fun hexToBytes(hexString: String): ByteArray {
        val len = hexString.length
        val data = ByteArray(len / 2)
        var i = 0
        // Expects an even-length string of hex digits; an odd length throws when reading
        // hexString[i + 1].
        while (i < len) {
            data[i / 2] =
                ((Character.digit(hexString[i], 16) shl 4) +
                        Character.digit(hexString[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    fun readUInt32LE(data: ByteArray, offset: Int): Long {
        // The top byte is shifted as a Long so the sum stays unsigned: bytes 01 00 00 80 give
        // 0x80000001 (2147483649).
        return ((data[offset].toInt() and 0xff) +
                ((data[offset + 1].toInt() and 0xff) shl 8) +
                ((data[offset + 2].toInt() and 0xff) shl 16) +
                ((data[offset + 3].toLong() and 0xff) shl 24)
                )

    }

    /**
     * Blocks the caller until the block finishes; Future.get wraps any exception the block throws
     * in an ExecutionException.
     */
    fun runOnExecutor(block: () -> Any?) = executor.submit(block).get()

    /**
     * Parse a ByteArray as an ASCII string, terminating at the first 0 it finds.
     *
     * Returns an empty string if there is no 0 terminator or no characters in the byte array
     */
    fun bytesToAsciiString(bytes: ByteArray): String {
        var terminatorPosition = 0

        while (terminatorPosition < bytes.size && !(bytes[terminatorPosition] == 0.toByte())) {
            terminatorPosition++
        }
        // This is also reached for an empty array, since the loop never runs.
        if (terminatorPosition == bytes.size)
            return ""
        // A 0 at index 0 gives the empty range 0..-1 and so an empty string.
        val asciiBytes = bytes.sliceArray(IntRange(0, terminatorPosition - 1))
        // Removes every character outside printable ASCII, space through tilde.
        return String(asciiBytes).replace(Regex("[^\\x20-\\x7E]"), "")
    }

    /** A decimal number, or an integer in any form Integer.decode reads ("0x10" is 16). */
    fun parseFloatOrInt(text: String): Float = text.toFloatOrNull() ?: Integer.decode(text).toFloat()
}
