/*
 * Runs one follow-up step, chosen by mode, after a cooler's connection changes or a request
 * finishes. Mode 0 notifies the callback of a disconnect. Mode 1 decides whether to move to the
 * next queued request, keep the link alive for a timeout, or close the session. Mode 2 reports an
 * identifiers update, and any other mode posts the Bluetooth state to a VHProcessUtils status
 * line. The target is cast to CoolerSession for modes 0 to 2 and to VHProcessUtils otherwise, and
 * flag takes a different meaning in each mode.
 */
package app.ble

import com.melretia.vhlite.services.VHProcessUtils
import com.dravalix.scs.scscommunicationsdk.CoolerCommunicationEventImpl
import com.dravalix.scs.scscommunicationsdk.CoolerSession
import com.dravalix.scs.scscommunicationsdk.R
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventTypes
import com.dravalix.scs.scscommunicationsdk.SCSCoolerIdentifiersUpdateCallback
import com.dravalix.scs.scscommunicationsdk.SCSException
import com.dravalix.scs.scscommunicationsdk.buildStatusSnapshot
import com.dravalix.scs.scscommunicationsdk.disconnectClose
import com.dravalix.scs.scscommunicationsdk.nextRequest
import com.dravalix.scs.scscommunicationsdk.ThreadInfo
import com.dravalix.scs.scscommunicationsdk.SizedBufferVariantTwo
import java.util.concurrent.TimeUnit
import timber.log.Timber

class CoolerNotifyTask(
    private val mode: Int,
    private val target: Any,
    private val flag: Boolean,
) : Runnable {

    /**
     * Shortcut for the connection-handling mode, with forceClose stored as flag.
     */
    constructor(cooler: CoolerSession, forceClose: Boolean) : this(1, cooler, forceClose)

    override fun run() {
        when (mode) {
            0 -> {
                val cooler = target as CoolerSession
                val isForced = flag
                // The callback is read a second time below, so one that is cleared between the two
                // reads is skipped instead of dereferenced.
                if (cooler.coolerCallback != null) {
                    Timber.d("BLE_DISCONNECT: coolerImpl.notifyDeviceDisconnected %s, about to call scsCoolerCallbackLister.onCoolerEvent listener", cooler.scsCoolerName)
                    val callback = cooler.coolerCallback
                    if (callback != null) {
                        val scsCoolerName = cooler.scsCoolerName
                        val macAddress = cooler.macAddress
                        val bottlerAssetName = cooler.bottlerAssetName
                        val SCS_EVENT_TYPE =
                            SCSCoolerEventTypes.DISCONNECTED_FROM_SCS_COOLER
                        val context = cooler.contextRef.get()
                        // The localized message becomes an empty string when the context reference
                        // no longer yields a Context.
                        val message = context?.getString(R.string.scsc_scs_isconnected) ?: ""
                        val isConnected = cooler.connected
                        // Milliseconds since connectedAtMillis. For example, 2,000 then and 9,500
                        // now gives 7,500.
                        val connectionTime = System.currentTimeMillis() - cooler.connectedAtMillis
                        val product =
                            if (cooler.hasProduct()) cooler.product else null
                        val deviceState = cooler.deviceState
                        // The event is flagged when the caller forced it, or when a track request exists
                        // and its status is SizedBufferVariantTwo.
                        val isFlagged = isForced || (cooler.trackRequest != null && cooler.currentTrack().status == SizedBufferVariantTwo.instance)
                        callback.onCoolerEvent(
                            CoolerCommunicationEventImpl(
                                scsCoolerName,
                                macAddress,
                                bottlerAssetName,
                                SCS_EVENT_TYPE,
                                message,
                                false,
                                0,
                                isConnected,
                                connectionTime,
                                product,
                                deviceState,
                                isFlagged,
                                0,
                                0
                            )
                        )
                    }
                } else {
                    Timber.d("BLE_DISCONNECT: coolerImpl.notifyDeviceDisconnected %s, - scsCoolerCallbackListener is NULL", cooler.scsCoolerName)
                }
            }
            1 -> {
                val forceClose = flag
                val cooler = target as CoolerSession
                Timber.d("BLE_DISCONNECT in handleConnection: forceClose:%s disconnectWhenIdle:%s on thread: %s", forceClose, false, ThreadInfo.describeCurrentThread())
                // When the close is not forced, a queued request always wins over keeping the
                // link. Otherwise the session closes unless it is connected with an active request
                // whose retry count is nonzero.
                if (!forceClose) {
                    // With entries still in the request queue, the current request is dropped and nextRequest takes the
                    // next one; its SCSException is logged rather than thrown.
                    if (cooler.requestQueue.size > 0) {
                        try {
                            cooler.activeRequest = null
                            cooler.nextRequest()
                        } catch (e: SCSException) {
                            Timber.e(e)
                        }
                    } else {
                        val request = cooler.activeRequest
                        // Any one of these conditions ends the session now: not connected, no
                        // active request, or a retry count of zero.
                        if (!cooler.connected || request == null || request.retryCount == 0) {
                            cooler.activeRequest = null
                            cooler.disconnectClose()
                        } else {
                            // The retry count is read before activeRequest is cleared, because after that the
                            // request is gone.
                            val retryCount = request.retryCount.toLong()
                            cooler.activeRequest = null
                            // Any running keep-alive is cancelled first. Because a cancelled
                            // Future reports isDone as true, the check below reschedules it, and
                            // so does the branch where there was no handle at all.
                            if (cooler.keepAliveHandle != null) {
                                Timber.i("Keep alive cancelling keepAliveHandle: %s", cooler.keepAliveHandle.toString())
                                cooler.keepAliveHandle?.cancel(true)
                            }
                            if (cooler.keepAliveHandle != null) {
                                val handle = cooler.keepAliveHandle
                                if (handle != null && handle.isDone) {
                                    Timber.i("Keep alive start keepAliveHandle: %s", if (cooler.keepAliveHandle == null) "NULL" else cooler.keepAliveHandle.toString())
                                    // The keep-alive runs after an initial 5 second delay and then
                                    // every 5 seconds, with each delay counted from the end of the
                                    // previous run.
                                    cooler.keepAliveHandle = cooler.scheduler.scheduleWithFixedDelay(
                                        cooler.keepAliveRunnable,
                                        5L,
                                        5L,
                                        TimeUnit.SECONDS
                                    )
                                }
                            } else {
                                Timber.i("Keep alive start keepAliveHandle: %s", if (cooler.keepAliveHandle == null) "NULL" else cooler.keepAliveHandle.toString())
                                cooler.keepAliveHandle = cooler.scheduler.scheduleWithFixedDelay(
                                    cooler.keepAliveRunnable,
                                    5L,
                                    5L,
                                    TimeUnit.SECONDS
                                )
                            }
                            // A positive retry count is used as a timeout in seconds. For example,
                            // a count of 30 schedules CoolerCallbackTask code 3 thirty seconds
                            // later, which cancels the keep-alive and closes the session. A
                            // negative count schedules no timeout, leaving only the keep-alive
                            // running.
                            if (retryCount > 0) {
                                cooler.keepAliveTimeoutHandle = cooler.scheduler.schedule(
                                    CoolerCallbackTask(cooler, 3),
                                    retryCount,
                                    TimeUnit.SECONDS
                                )
                            }
                        }
                    }
                } else {
                    // A forced close skips the queue and retry checks and always ends the session.
                    cooler.activeRequest = null
                    cooler.disconnectClose()
                }
            }
            2 -> {
                val cooler = target as CoolerSession
                // flag is passed unchanged as the third argument, together with the current and
                // the updated cooler name.
                val isFlagged = flag
                // The callback is cast without a check, so this mode expects a
                // SCSCoolerIdentifiersUpdateCallback.
                if (cooler.coolerCallback != null) {
                    (cooler.coolerCallback as SCSCoolerIdentifiersUpdateCallback).onSCSCoolerIdentifiersUpdateRequestComplete(
                        cooler.scsCoolerName,
                        cooler.updatedCoolerName,
                        isFlagged
                    )
                }
            }
            else -> {
                val vhProcessUtils = target as VHProcessUtils
                val isEnabled = flag
                // Joins the translated label, " : " and the translated True or False. For example,
                // if get returns its second argument, an enabled state gives "Bluetooth Is Enable
                // : True".
                val statusMessage = vhProcessUtils.language.get(
                    "BluetoothIsEnable",
                    "Bluetooth Is Enable"
                ) + " : " + vhProcessUtils.language.get(
                    if (isEnabled) "True" else "False",
                    if (isEnabled) "True" else "False"
                )
                vhProcessUtils.updateStatus(statusMessage, true)
            }
        }
    }
}
