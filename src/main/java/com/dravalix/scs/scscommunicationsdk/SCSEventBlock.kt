package com.dravalix.scs.scscommunicationsdk

import org.json.JSONObject

/**
 * Interface for each possible event block that can be returned during a Request
 */
interface SCSEventBlock {
    /**
     * Get the raw status code for this event block
     *
     * @return the status code
     */
    val status: Int

    /**
     * Get a String representation of this event block
     *
     * @return a String containing a printout of this instance
     */
    override fun toString(): String

    /**
     * Get a JSONObject representation of this event block
     *
     * @return a JSONObject containing a JSON representation of this instance
     */
    fun toJsonObject(): JSONObject
}
