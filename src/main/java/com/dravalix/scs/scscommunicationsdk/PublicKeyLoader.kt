/*
 * Supplies the public key from the X.509 certificate in the settings assets, parsing the asset
 * again on every invocation.
 */
package com.dravalix.scs.scscommunicationsdk

import java.security.PublicKey
import java.security.cert.CertificateFactory

class PublicKeyLoader(private val settingsAssets : AssetReader) : () -> PublicKey {
    override fun invoke(): PublicKey {
        val certificate = CertificateFactory.getInstance("X.509").generateCertificate(settingsAssets.assets.open("wdtl-settings-cert.der"))
        return certificate.publicKey
    }

}
