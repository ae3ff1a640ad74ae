package com.dravalix.scs.scscommunicationsdk

/**
 * Reports a diagnostic result to the session's callback: a controller that had a default name
 * was renamed to [value] (the callback hears the name the cooler was connected with and the new one).
 */
class DiagnosticPostTask(
    private val session: CoolerSession,
    private val type: DiagnosticsDataType,
    private val value: String
) : Runnable {
    override fun run() {
        when (type) {
            // Only an SCSTrackCoolerCallback hears of the rename. The old name is the CoolerImpl's
            // initial name, or the current name for other sessions.
            DiagnosticsDataType.CONTROLLER_RENAME_PROGRESS ->
                (session.coolerCallback as? SCSTrackCoolerCallback)
                    ?.onSCSDefaultNameFixed((session as? CoolerImpl)?.initialScsCoolerName ?: session.name(), value)
        }
    }
}
