/*
 * Holds one process-wide AES key and IV, uses them to encrypt or decrypt single 16-byte blocks,
 * and can fill the key through a four-slot Diffie-Hellman style exchange. All state lives in the
 * object's fields, so every caller shares one key. Call init first, since it supplies the key
 * array that keyExchangeUpdate overwrites in place. keyExchangeInit must run before
 * keyExchangeUpdate, because the private exponents it stores are reused there.
 */
package com.dravalix.scs.scscommunicationsdk

import java.math.BigInteger
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object ScsKeyAuth {
    /**
     * Every exchanged value is reduced by this modulus, so it fits in the four bytes each slot
     * carries.
     */
    private val dhPrime = BigInteger("7fffffff", 16)
    private val dhGenerator = BigInteger("5")
    /**
     * One private exponent per 4-byte key slot; null until keyExchangeInit runs, and
     * keyExchangeUpdate throws if it is still null.
     */
    private var keyExchangeValues: LongArray? = null
    /**
     * keyExchangeUpdate writes bytes 0 to 15 into this array, so the key passed to init needs at
     * least 16 bytes.
     */
    private var aesKey: ByteArray? = null
    private var aesIv: ByteArray? = null

    // Recursive square-and-multiply modular exponentiation.
    private fun modPow(base: BigInteger, exponent: Long, mod: BigInteger): BigInteger {
        if (exponent == 0L) {
            return BigInteger.ONE
        }
        // The base is returned here without reduction by mod, so an exponent of 1 can yield a
        // value at or above mod.
        if (exponent == 1L) {
            return base
        }

        val d = ScsKeyAuth.modPow(base, exponent / 2, mod)

        // Example: modPow(5, 5, p) recurses to exponent 2, where d = 5 gives 25, then odd 5 gives
        // 25 * 25 * 5 = 3125.
        return if (exponent % 2 == 0L) {
            d.multiply(d).mod(mod)
        } else {
            d.multiply(d).mod(mod).multiply(base).mod(mod)
        }
    }

    // Only the first 16-byte block is decrypted; any further bytes are copied unchanged.
    fun decrypt(data: ByteArray): ByteArray? {
        try {
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            val keySpec = SecretKeySpec(aesKey, "AES")
            val ivSpec = IvParameterSpec(aesIv)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

            // Input is zero-padded to one block, so 10 bytes of data come back as a 16-byte
            // result.
            val input = ByteArray(16)
            for (i in input.indices) {
                if (i < data.size) {
                    input[i] = data[i]
                }
            }

            val output = cipher.doFinal(input)
            if (data.size <= 16) {
                return output
            }

            val result = ByteArray(data.size)
            for (i in result.indices) {
                result[i] = if (i < 16) output[i] else data[i]
            }

            return result
        } catch (ex: Exception) {
            return null
        }
    }

    // Only the first 16-byte block is encrypted; any further bytes are copied unchanged.
    fun encrypt(data: ByteArray): ByteArray? {
        try {
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            val keySpec = SecretKeySpec(aesKey, "AES")
            val ivSpec = IvParameterSpec(aesIv)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

            val input = ByteArray(16)
            for (i in input.indices) {
                if (i < data.size) {
                    input[i] = data[i]
                }
            }

            val output = cipher.doFinal(input)
            if (data.size <= 16) {
                return output
            }

            val result = ByteArray(data.size)
            for (i in result.indices) {
                result[i] = if (i < 16) output[i] else data[i]
            }

            return result
        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * Reads two hex digits per byte, for example "a1" gives (10 shl 4) + 1 = 161, stored as -95.
     * An odd-length string throws when reading past the last character.
     */
    fun hexStringToByteArray(s: String): ByteArray {
        val result = ByteArray(s.length / 2)
        var i = 0
        while (i < s.length) {
            result[i / 2] = ((Character.digit(s[i], 16) shl 4) + Character.digit(s[i + 1], 16)).toByte()
            i += 2
        }
        return result
    }

    @Throws(CloneNotSupportedException::class)
    fun init(key: ByteArray, aesIv: ByteArray) {
        // Copies are stored, so later changes to the caller's arrays do not alter the key or IV.
        this.aesKey = key.clone()
        this.aesIv = aesIv.clone()
    }

    // Generates four private exponents and returns the matching public values, 4 little-endian bytes each.
    fun keyExchangeInit(): ByteArray {
        this.keyExchangeValues = LongArray(4)
        val data = ByteArray(16)
        for (i in 0..3) {
            // Exponents range from 0 to 65534.
            this.keyExchangeValues!![i] = SecureRandom().nextInt(65535).toLong()
            val array = ScsKeyAuth.modPow(dhGenerator, this.keyExchangeValues!![i], dhPrime).toByteArray()

            // toByteArray is big-endian and may carry a leading sign byte, so its last four bytes
            // are copied in reverse; 0x01020304 becomes 04 03 02 01.
            var output = 0
            while (output < 4) {
                if (output < array.size) {
                    data[i * 4 + output] = array[array.size - output - 1]
                } else {
                    data[i * 4 + output] = 0
                }
                ++output
            }
        }

        return data
    }

    // Derives the shared AES key from the peer's four public values.
    fun keyExchangeUpdate(value: ByteArray) {
        for (i in 0..3) {
            val array = ByteArray(4)

            for (j in 0..3) {
                // Reverses the peer's little-endian slot into big-endian; the 1 passed to
                // BigInteger reads it as unsigned.
                array[j] = value[i * 4 + (3 - j)]
            }

            val result = ScsKeyAuth.modPow(
                BigInteger(1, array),
                this.keyExchangeValues!![i],
                dhPrime
            ).toByteArray()

            for (k in 0..3) {
                if (k < result.size) {
                    // Each shared value is stored little-endian in key bytes 4i to 4i+3, the same
                    // layout keyExchangeInit uses.
                    this.aesKey!![i * 4 + k] = result[result.size - k - 1]
                } else {
                    this.aesKey!![i * 4 + k] = 0
                }
            }
        }
    }
}
