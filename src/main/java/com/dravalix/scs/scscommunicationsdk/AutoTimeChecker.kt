package com.dravalix.scs.scscommunicationsdk

import android.content.Context
import android.provider.Settings
import java.lang.ref.WeakReference

/**
 * Helper class that checks the automatic date/time settings of android
 */
internal class AutoTimeChecker(context: Context) {

    /**
     * Android Context weak reference
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    /**
     * Check if date/time and time zone are set automatically
     */
    fun isAutoTimeEnabled(): Boolean {

        // Both automatic time and automatic time zone must be on; either one off gives false.
        return try {
            // If the context has been collected, the check gives false.
            val resolver = contextRef.get()?.contentResolver ?: return false
            Settings.Global.getInt(

                resolver,
                Settings.Global.AUTO_TIME

            ) == 1 &&

                Settings.Global.getInt(

                    resolver,
                    Settings.Global.AUTO_TIME_ZONE

                ) == 1

        } catch (ex: Settings.SettingNotFoundException) {

            // A setting absent from the system is treated as disabled.
            false
        }
    }
}
