/*
 * Pairs an Android Context with a start time, as Java fields.
 */
package com.dravalix.scs.scscommunicationsdk

import android.content.Context

class AppContextInfo(
    @JvmField val context: Context,
    @JvmField val startTime: Long
)
