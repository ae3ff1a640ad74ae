package com.dravalix.scs.scscommunicationsdk

import android.content.Context

/** The per-connection key-value store the SDK's component provides, over the app's context. */
class KeyValueStore(val context: Context)
