/*
 * Wraps an event name string, with companion constants for the common lifecycle events. toString
 * yields just the name.
 */
package com.dravalix.scs.scscommunicationsdk.logging

class LogEvent(val eventName: String) {
    companion object {
        val START = LogEvent("start")
        val END = LogEvent("end")
        val APP_DID_ENTER_BACKGROUND = LogEvent("appDidEnterBackground")
        val APP_DID_ENTER_FOREGROUND = LogEvent("appDidEnterForeground")
        val APP_WILL_TERMINATE = LogEvent("appWillTerminate")
    }
    override fun toString(): String {
        return eventName
    }
}
