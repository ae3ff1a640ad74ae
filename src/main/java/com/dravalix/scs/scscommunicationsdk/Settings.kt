/*
 * Gives read access to the configured bottlers and to how many there are.
 */
package com.dravalix.scs.scscommunicationsdk

interface Settings {
    fun bottlerCount():Int
    fun bottlers(): List<SCSBottler>
}
