package app.ble

import com.dravalix.scs.scscommunicationsdk.CoolerEventsSnapshot
import com.dravalix.scs.scscommunicationsdk.CoolerSession
import com.dravalix.scs.scscommunicationsdk.SCSTrackCoolerCallback

/**
 * Tells the session's tracking callback that statistics and events were retrieved
 * ([kind] 0), or otherwise that none were new and the request is complete.
 */
internal class StatCallbackNotifier(
    val owner: CoolerSession,
    val payload: CoolerEventsSnapshot,
    val kind: Int
) :
    Runnable {
    /**
     * The callback is cast to SCSTrackCoolerCallback, so any other callback type throws
     * ClassCastException here.
     */
    override fun run() {
        owner.apply {
            when (kind) {
                // With kind 0, only the retrieved callback fires. Any other kind reports no new
                // data and then completes pendingRequest.
                0 -> if (coolerCallback != null) {
                    (coolerCallback as SCSTrackCoolerCallback).onStatAndEventsRetrieved(payload)
                }

                else -> if (coolerCallback != null) {
                    (coolerCallback as SCSTrackCoolerCallback).onNoNewStatAndEventsRetrieved(payload)
                    (coolerCallback as SCSTrackCoolerCallback).onSCSRequestComplete(requestStatus)
                }
            }
        }
    }
}
