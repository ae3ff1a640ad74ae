package com.dravalix.scs.scscommunicationsdk

import android.content.Context

/**
 * startTime is stored exactly as given. No unit is enforced here.
 */
class AppContextInfo(
    val context: Context,
    val startTime: Long
)
