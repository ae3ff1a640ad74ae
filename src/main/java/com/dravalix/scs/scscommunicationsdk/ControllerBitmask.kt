package com.dravalix.scs.scscommunicationsdk

/** One bit of a bitmask register type: its mask and its (localised) title. */
data class ControllerBitmask(val mask: String, val title: String)
