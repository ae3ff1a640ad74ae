/*
 * Dagger factory that wraps the app context's assets in a new AssetReader on every get call.
 */
package com.dravalix.scs.scscommunicationsdk

import dagger.internal.Factory

/**
 * The type Asset manager factory.
 */
class AssetManagerFactory(val contextInfo: AppContextInfo) : Factory<Any> {
    override fun get(): Any {
        return AssetReader(contextInfo.context.assets)
    }
}
