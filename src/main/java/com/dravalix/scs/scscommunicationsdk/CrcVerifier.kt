/*
 * Executor that runs each Runnable on the Android main thread by posting it to a main-looper
 * Handler.
 */
package com.dravalix.scs.scscommunicationsdk

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

class CrcVerifier : Executor {

    val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
