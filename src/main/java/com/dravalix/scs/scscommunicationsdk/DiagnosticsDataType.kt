package com.dravalix.scs.scscommunicationsdk

/** What a [DiagnosticPostTask] reports to the app. */
enum class DiagnosticsDataType {
    /**
     * DiagnosticPostTask's when has a branch only for this value; a new value needs its own branch
     * there, or it is not reported.
     */
    CONTROLLER_RENAME_PROGRESS
}
