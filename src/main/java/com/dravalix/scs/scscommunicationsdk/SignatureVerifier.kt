/*
 * Checks SHA256withRSA signatures over string payloads using a public key loaded from app assets,
 * and offers two SHA-256 hex helpers.
 */
package com.dravalix.scs.scscommunicationsdk

import android.content.res.AssetManager
import android.util.Base64

import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature

class SignatureVerifier(val assetManager: AssetManager) {
    fun verify(signatureBase64: String, payload: String): Boolean {
        val sig = Signature.getInstance("SHA256withRSA")
        // The public key is loaded again on every call through BinaryUtils.runOnExecutor and cast
        // to PublicKey.
        val key = BinaryUtils.runOnExecutor(PublicKeyLoader(AssetReader(assetManager))) as PublicKey
        sig.initVerify(key)
        sig.update(payload.toByteArray())
        return sig.verify(Base64.decode(signatureBase64, Base64.DEFAULT))
    }
    companion object {
        fun sha256HexManual(input: String): String {
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(input.toByteArray())
            val sb = StringBuilder(digest.size * 2)
            for (b in digest) {
                val v = b.toInt()
                // Writes the high nibble and then the low nibble in uppercase. Masking with 0xF
                // handles negative bytes, so -1 gives "FF" and 0x3C gives "3C".
                sb.append("0123456789ABCDEF"[(v shr 4) and 0xF]).append("0123456789ABCDEF"[v and 0xF])
            }
            return sb.toString()
        }

        fun sha256Hex(input: String): String {
            val md = MessageDigest.getInstance("SHA-256")
            // Hashes the same UTF-8 bytes as sha256HexManual, since Kotlin's toByteArray defaults
            // to UTF-8, and leaves the hex formatting to BinaryUtils.toHexString.
            val digest = md.digest(input.toByteArray(charset("UTF-8")))
            return BinaryUtils.toHexString(digest)
        }
    }
}
