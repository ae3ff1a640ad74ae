package com.dravalix.scs.scscommunicationsdk

import java.math.BigInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import timber.log.Timber

object CryptoHelper {
    /**
     * Prime modulus (2^31 - 1)
     */
    val primeModulus = BigInteger("7fffffff", 16)
    /**
     * Generator
     */
    val generator = BigInteger("5")
    var scratchLongs: LongArray? = null

    /**
     * AES key and IV used by [encryptAes]
     */
    var key: ByteArray? = null
    var iv: ByteArray? = null

    /**
     * Computes (base ^ exp) mod mod by expressing the exponent in binary and then taking powers
     * of powers mod mod.
     * @param base The base to be raised to the exp power
     * @param exp The exponent used in the computation
     * @param mod The modulus to be used for the computation
     * @return (base ^ exp) mod mod
     */
    fun modPow(base: BigInteger, exp: Long, mod: BigInteger): BigInteger {
        if (exp == 1L) {
            return base
        }
        val e = modPow(base, exp / 2, mod)
        return if (exp % 2 == 0L) {
            e.multiply(e).mod(mod)
        } else {
            e.multiply(e).mod(mod).multiply(base).mod(mod)
        }
    }

    /**
     * Copies are stored, so later changes to the caller's arrays do not alter the key or iv.
     */
    fun setKeyAndIv(publicKey: ByteArray, publicIv: ByteArray) {
        key = publicKey.clone()
        iv = publicIv.clone()
    }

    /**
     * Encrypts only the first 16 bytes as one AES block, zero-padding shorter messages and
     * returning the full 16 bytes. Bytes past 16 are copied through unencrypted. Returns null on
     * failure, for example when key or iv is unset.
     */
    fun encryptAes(message: ByteArray): ByteArray? {
        try {
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            val keySpec = SecretKeySpec(key, "AES")
            val ivSpec = IvParameterSpec(iv)

            // The input needs to be 16 bytes long
            val input = ByteArray(16)
            for (i in 0 until 16) {
                if (i < message.size) {
                    input[i] = message[i]
                }
            }

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            val encrypted = cipher.doFinal(input)
            if (message.size <= 16) {
                return encrypted
            }

            val data = ByteArray(message.size)
            for (i in message.indices) {
                if (i < 16) {
                    data[i] = encrypted[i]
                } else {
                    data[i] = message[i]
                }
            }
            return data
        } catch (exp: Exception) {
            Timber.e(exp)
        }

        return null
    }
}
