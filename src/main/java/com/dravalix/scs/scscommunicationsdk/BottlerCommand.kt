package com.dravalix.scs.scscommunicationsdk

/** A command the bottler's settings allow on its coolers, with its display title. */
class BottlerCommand(private val command: String, val title: String) : SCSCoolerCommand {
    /**
     * This returns the command string exactly as it was given.
     */
    override fun getCommand(): String = command
}
