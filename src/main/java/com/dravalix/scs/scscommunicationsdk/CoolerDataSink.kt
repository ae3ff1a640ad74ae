package com.dravalix.scs.scscommunicationsdk

import app.ble.StatCallbackNotifier
import org.json.JSONArray

/**
 * Hands a track request's decoded data to the app: the decoder's errors as cooler errors, then
 * the new events and statistics as one snapshot whose timestamp is the newest raw timestamp
 * among them (the app passes it back with its next track request).
 */
internal object CoolerDataSink {

    /**
     * Each entry becomes its own error, with code 0, in the array's order.
     */
    fun handleDecodeErrors(session: CoolerSession, errors: JSONArray) {
        for (i in 0 until errors.length()) {
            session.reportError(SCSException(errors.optString(i), 0))
        }
    }

    fun processCollectedData(
        session: CoolerSession,
        requestTimestamp: Long,
        mostRecentEventTimestamp: Long,
        decodeStart: String?,
        decodeEnd: String?,
        forceSend: Boolean
    ) {
        val events: List<SCSCoolerEvent>
        val statistics: List<SCSCoolerStatisticsSet>
        // Copying and clearing under the list's lock gives this snapshot the entries, and the next
        // call starts from an empty list.
        synchronized(session.pendingEvents) {
            events = ArrayList(session.pendingEvents)
            session.pendingEvents.clear()
        }
        synchronized(session.pendingStats) {
            statistics = ArrayList(session.pendingStats)
            session.pendingStats.clear()
        }
        // pendingCoolerEvents is copied but not cleared, so its blocks appear in later snapshots
        // too.
        val snapshot = CoolerEventsSnapshot(
            session.scsCoolerName,
            session.bottlerAssetName,
            statistics,
            events,
            ArrayList(session.pendingCoolerEvents),
            mostRecentEventTimestamp,
            decodeStart,
            decodeEnd
        )
        // The data is posted to the app before the request is marked finished and its completion
        // is posted.
        session.mainHandler.post(StatCallbackNotifier(session, snapshot, 0))
        session.requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
        session.postCompletion(forceSend)
    }
}
