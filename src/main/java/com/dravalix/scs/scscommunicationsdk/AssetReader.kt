package com.dravalix.scs.scscommunicationsdk

import android.content.res.AssetManager

/**
 * The SDK's security helpers over the app's assets: SHA-256 hashes (upper-case hex) and the
 * RSA signature check of the settings and identifiers files against the certificate asset.
 */
class AssetReader(val assets: AssetManager) {

    /**
     * This gives the same result as the companion hash, for callers that hold a reader.
     */
    fun hash(text: String): String = Companion.hash(text)

    /** True when [signatureBase64] is the certificate key's signature of [payload]. */
    fun verify(signatureBase64: String, payload: String?): Boolean =
        payload != null && SignatureVerifier(assets).verify(signatureBase64, payload)

    /** The identifiers file keys a cooler by the hash of its BLE name. */
    fun toIdentifierKey(coolerName: String): String = addressKey(coolerName)

    companion object {
        // The result is upper-case hex of SHA-256, so it is always 64 characters.
        fun hash(text: String): String = SignatureVerifier.sha256HexManual(text)

        // Equal names give equal keys. @JvmStatic lets Java callers reach this without going
        // through Companion.
        @JvmStatic
        fun addressKey(coolerName: String): String = hash(coolerName)
    }
}
