/*
 * Sends a progress event to the session's callback through onCoolerEvent. The event combines the
 * given event type, log line and done/total counts with the session's current name, address,
 * product, state and tracking fields.
 */
package app.ble

import com.dravalix.scs.scscommunicationsdk.CoolerCommunicationEventImpl
import com.dravalix.scs.scscommunicationsdk.CoolerSession
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventTypes
import com.dravalix.scs.scscommunicationsdk.SizedBufferVariantTwo

class ProgressReportTask :
    Runnable {
    val owner: CoolerSession
    val eventType: SCSCoolerEventTypes
    val logLine: String
    val progress: Int
    val done: Int
    val total: Int

    constructor(
        owner: CoolerSession,
        eventType: SCSCoolerEventTypes,
        logLine: String,
        progress: Int,
        done: Int,
        total: Int
    ) {
        this.owner = owner
        this.eventType = eventType
        this.logLine = logLine
        this.progress = progress
        this.done = done
        this.total = total
    }

    override fun run() {
        val coolerCallback = owner.coolerCallback
        // When no callback is set, run does nothing.
        if (coolerCallback != null) {
            // The reported progress is progress times progressMultiplier, for example 5 × 20 =
            // 100, and the timestamp is the milliseconds since connectedAtMillis. Because && binds
            // tighter than ||, tracking is true when trackingEnabled is set, or when trackRequest
            // is set and its current track status equals SizedBufferVariantTwo.instance.
            coolerCallback.onCoolerEvent(
                CoolerCommunicationEventImpl(
                    owner.scsCoolerName,
                    owner.macAddress,
                    owner.bottlerAssetName,
                    eventType,
                    logLine,
                    false,
                    owner.progressMultiplier * progress,
                    owner.dataDownloaded,
                    System.currentTimeMillis() - owner.connectedAtMillis,
                    if (owner.hasProduct()) owner.product else null,
                    owner.deviceState,
                    owner.trackingEnabled || owner.trackRequest != null && owner.currentTrack().status == SizedBufferVariantTwo.instance,
                    done,
                    total
                )
            )
        }
    }
}
