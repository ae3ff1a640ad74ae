package com.dravalix.scs.scscommunicationsdk

import android.content.res.AssetManager

/**
 * Interface for use with verifying the SDK
 */
interface LibraryVerifier {
    /**
     * Verify this SDK
     *
     * @param assets the AssetManager reference to access the SDK assets
     * @return true if the library was verified
     */
    fun verify(assets: AssetManager): Boolean
}
