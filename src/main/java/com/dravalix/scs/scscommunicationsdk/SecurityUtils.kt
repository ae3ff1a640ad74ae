/*
 * Computes SHA-256 hex digests of strings and checks SHA256withRSA signatures against a public key
 * taken from an X.509 certificate in the app's assets. verify calls getPublicKey on every call, so
 * each check reads and parses that asset again. The two hashing methods encode the string as UTF-8
 * before hashing, but they turn the digest into hex in different ways.
 */
package com.dravalix.scs.scscommunicationsdk

import android.content.res.AssetManager
import android.util.Base64
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import javax.inject.Singleton

@Singleton
class SecurityUtils
constructor(private val assetManager: AssetManager) {

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun calculateCheckSum(input: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // The UTF-8 encoding is explicit, so the digest depends only on the string's characters.
        md.update(input.toByteArray(charset("UTF-8")))
        val hash = md.digest()
        return BinaryUtils.toHexString(hash)
    }

    @Throws(CertificateException::class, IOException::class)
    fun getPublicKey(): PublicKey {
        val publicKey: PublicKey
        val cf = CertificateFactory.getInstance("X.509")
        // A missing asset fails with IOException, and a certificate that can't be parsed fails
        // with CertificateException.
        val certFile = assetManager.open(PUBLIC_KEY_FILE_NAME)
        val cert: Certificate = cf.generateCertificate(certFile)
        publicKey = cert.publicKey
        return publicKey
    }

    @Throws(NoSuchAlgorithmException::class)
    fun hashString_SHA256(input: String): String {
        val digest: MessageDigest
        val hash: ByteArray
        digest = MessageDigest.getInstance("SHA-256")
        hash = digest.digest(input.toByteArray())
        // Each of the 32 digest bytes becomes two digits, which gives 64 uppercase hex characters.
        val hexString = StringBuilder(hash.size * 2)

        // convert to hex
        for (i in hash.indices) {
            val char = hash[i]
            hexString.append(
                HEX_CHARS[char.toInt() shr 4 and 0x0f])
            hexString.append(
                HEX_CHARS[char.toInt() and 0x0f])
        }
        return hexString.toString()
    }

    @Throws(SignatureException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
        CertificateException::class, IOException::class)
    fun verify(dataToVerify: String, expectedResult: String): Boolean {
        val publicSignature: Signature
         publicSignature = Signature.getInstance("SHA256withRSA")
        val pubKey: PublicKey = getPublicKey()
        publicSignature.initVerify(pubKey)
        // The bytes of expectedResult are the signed data, and dataToVerify is Base64-decoded into
        // the signature. Bad Base64 makes the decoder throw IllegalArgumentException.
        publicSignature.update(expectedResult.toByteArray())
        val signatureBytes = Base64.decode(dataToVerify, Base64.DEFAULT)
        return publicSignature.verify(signatureBytes)
    }

    companion object {
        const val PUBLIC_KEY_FILE_NAME = "wdtl-settings-cert.der"
        const val HEX_CHARS = "0123456789ABCDEF"
    }
}
