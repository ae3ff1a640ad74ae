/*
 * Keeps one Settings for the whole process, built on the first create call under double-checked
 * locking. Later calls return that same instance and ignore their bottlers.
 */
package com.dravalix.scs.scscommunicationsdk

object SettingsFactory {
    @Volatile
    private var cachedSettings: SettingsImpl? = null
    fun create(bottlers: List<SCSBottler>): Settings {
        if (cachedSettings == null) {
            synchronized(SettingsImpl::class.java) {
                if (cachedSettings == null) {
                    cachedSettings = SettingsImpl(bottlers)
                }
            }
        }
        return cachedSettings!!
    }
}
