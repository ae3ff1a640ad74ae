/*
 * Wraps a label name string and prints it as is.
 */
package com.dravalix.scs.scscommunicationsdk.logging

class LogLabel(val labelName: String) {
    companion object {
        val SUCCESS = LogLabel("success")
    }
    override fun toString(): String {
        return labelName
    }
}
