/*
 * Wraps the given list; the count is its size, and that same list is returned.
 */
package com.dravalix.scs.scscommunicationsdk

class SettingsImpl(private val bottlers:List<SCSBottler>): Settings {

    override fun bottlerCount(): Int = bottlers.size

    override fun bottlers(): List<SCSBottler> = bottlers
}
