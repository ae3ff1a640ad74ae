package com.dravalix.scs.scscommunicationsdk

/** Told whether a connection attempt left the cooler connected. */
interface Callback {
    /**
     * The value is false when the attempt ended without a connected cooler.
     */
    fun run(connectionSuccess: Boolean)
}
