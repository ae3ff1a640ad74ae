/*
 * Delivers one cooler-session event to the session's registered callback, or performs one session
 * action, chosen by the integer eventType given at construction. Each run reads the fields of the
 * shared CoolerSession when it executes, not when the task was built, so the values it reports
 * reflect the session's state at that moment. Some branches check the callback's type and do
 * nothing on a mismatch, while others cast it directly. Code 3 is the keep-alive timeout that
 * CoolerNotifyTask schedules, and any code above 12 reports the remaining block count.
 */
package app.ble

import com.dravalix.scs.scscommunicationsdk.CoolerCommunicationEventImpl
import com.dravalix.scs.scscommunicationsdk.CoolerSession
import com.dravalix.scs.scscommunicationsdk.R
import com.dravalix.scs.scscommunicationsdk.SCSBeaconConfigurationBuilder
import com.dravalix.scs.scscommunicationsdk.SCSCommandRequest
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCommandCallback
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventTypes
import com.dravalix.scs.scscommunicationsdk.SCSCoolerStoreHoursCallback
import com.dravalix.scs.scscommunicationsdk.SCSReadCoolerIdentifiersCallback
import com.dravalix.scs.scscommunicationsdk.SCSRequestStatus
import com.dravalix.scs.scscommunicationsdk.SCSTrackCoolerCallback
import com.dravalix.scs.scscommunicationsdk.buildStatusSnapshot
import com.dravalix.scs.scscommunicationsdk.disconnectClose
import com.dravalix.scs.scscommunicationsdk.nextRequest
import com.dravalix.scs.scscommunicationsdk.SizedBufferVariantTwo
import com.dravalix.scs.scscommunicationsdk.BeaconConfigurationImpl
import timber.log.Timber

class CoolerCallbackTask(
    private val cooler: CoolerSession,
    private val eventType: Int
) : Runnable {

    override fun run() {
        when (eventType) {
            // Builds a CONNECTED_TO_SCS_COOLER event from the session's current fields. The status
            // text is the localized prefix, a space and the cooler name, so with no Context
            // available it starts with a bare space.
            0 -> {
                cooler.coolerCallback?.let {
                    val scsCoolerName = cooler.scsCoolerName
                    val macAddress = cooler.macAddress
                    val bottlerAssetName = cooler.bottlerAssetName
                    val types = SCSCoolerEventTypes.CONNECTED_TO_SCS_COOLER
                    val context = cooler.contextRef.get()
                    val prefix = context?.getString(R.string.scsc_connected_to) ?: ""
                    val statusMsg = "$prefix ${cooler.scsCoolerName}"
                    val isConnected = cooler.connected
                    // Elapsed milliseconds since connectedAtMillis. For example, a connection made
                    // at 1,000 with the clock now at 4,500 reports 3,500.
                    val connectDuration = System.currentTimeMillis() - cooler.connectedAtMillis
                    // The payload is null unless hasProduct() reports a product, so listeners must
                    // accept a null product.
                    val payload = if (cooler.hasProduct()) cooler.product else null
                    val deviceState = cooler.deviceState
                    // Refresh is flagged when tracking is enabled, or when a track request exists and
                    // its status is SizedBufferVariantTwo.
                    val needsRefresh = cooler.trackingEnabled || (cooler.trackRequest != null && cooler.currentTrack().status == SizedBufferVariantTwo.instance)
                    it.onCoolerEvent(
                        CoolerCommunicationEventImpl(
                            scsCoolerName, macAddress, bottlerAssetName,
                            types, statusMsg, false, 0, isConnected, connectDuration,
                            payload, deviceState, needsRefresh, 0, 0
                        )
                    )
                }
            }
            // Reports BLUETOOTH_CONNECTION_FAILED as the completion status. The callback is cast
            // without a check, so this code expects an SCSTrackCoolerCallback.
            1 -> {
                val cb = cooler.coolerCallback
                if (cb != null) {
                    (cb as SCSTrackCoolerCallback).onSCSRequestComplete(SCSRequestStatus.BLUETOOTH_CONNECTION_FAILED)
                }
            }
            2 -> {
                // Returns quietly for any other callback type or for null. After that,
                // activeRequest is cast to SCSCommandRequest without a check.
                if (cooler.coolerCallback !is SCSCoolerCommandCallback) return
                (cooler.activeRequest as SCSCommandRequest).command
                // Once the request's command is read, this branch always ends by throwing
                // NullPointerException on the calling thread.
                throw NullPointerException()
            }
            // Scheduled by CoolerNotifyTask after the request's retry count in seconds; the
            // keep-alive task is cancelled before disconnectClose runs.
            3 -> {
                Timber.d("BLE_DISCONNECT Keep alive time expired: keepAliveHandle: %s", cooler.keepAliveHandle?.toString())
                // cancel(true) also interrupts the keep-alive runnable if it is in the middle of a
                // run, before the session is closed.
                cooler.keepAliveHandle?.cancel(true)
                cooler.disconnectClose()
            }
            4 -> {
                val callback = cooler.coolerCallback
                // Only an SCSReadCoolerIdentifiersCallback is notified. Any other callback type,
                // or null, makes this code a no-op, and the callback receives no arguments.
                if (callback is SCSReadCoolerIdentifiersCallback) {
                    cooler.scsCoolerName
                    // These reads of the product run only for their effects; every result is
                    // discarded before callback.onCoolerIdentifiersRead() runs.
                    cooler.product.getProductId()
                    cooler.product
                    cooler.product
                    cooler.product
                    callback.onCoolerIdentifiersRead()
                }
            }
            5 -> {
                cooler.coolerCallback?.let {
                    val callback = it as SCSTrackCoolerCallback
                    // A missing beacon UUID, bottler asset name, Eddystone namespace, instance or
                    // URL becomes an empty string, so the builder never receives null for these
                    // fields.
                    val builder = SCSBeaconConfigurationBuilder(cooler.beaconUuid ?: "")
                    builder.name = cooler.scsCoolerName
                    builder.bottlerAssetName = cooler.bottlerAssetName ?: ""
                    builder.major = cooler.beaconMajor
                    builder.minor = cooler.beaconMinor
                    // If beaconFlags is a wider integer, toByte keeps only its low 8 bits. For
                    // example, 511 becomes -1.
                    builder.flags = cooler.beaconFlags.toByte()
                    builder.txPower = cooler.outputPreferredA.toInt()
                    builder.interval = cooler.advertisingIntervalA
                    builder.lowPowerRotationInterval = cooler.lowPowerAdvertisingRate
                    builder.rotationInterval = cooler.standbyTimerA
                    builder.eddystoneNamespace = cooler.eddystoneNamespace ?: ""
                    builder.eddystoneInstance = cooler.eddystoneInstance ?: ""
                    builder.url = cooler.eddystoneUrl ?: ""
                    callback.onBeaconConfigurationRetrieved(BeaconConfigurationImpl(builder))
                }
            }
            6 -> {
                val callback = cooler.coolerCallback
                // Only an SCSCoolerStoreHoursCallback is notified. The name read is discarded, and
                // the callback receives no arguments.
                if (callback is SCSCoolerStoreHoursCallback) {
                    cooler.scsCoolerName
                    callback.onStoreHoursRetrieved()
                }
            }
            // Branches 7 to 9 each pass a different characteristic to submitWrite with the same arguments, and skip
            // when that field is null.
            7 -> {
                // The write is submitted only when the session holds this characteristic, so a
                // session not yet set up skips it silently.
                cooler.oemSerialCharacteristic?.let {
                    cooler.submitWrite(it, true, 0)
                }
            }
            8 -> {
                cooler.requestCharacteristic?.let {
                    cooler.submitWrite(it, true, 0)
                }
            }
            9 -> {
                cooler.bottlerAssetCharacteristic?.let {
                    cooler.submitWrite(it, true, 0)
                }
            }
            10 -> {
                // coolerCallback is read again inside the call, so a callback cleared in between is skipped
                // rather than dereferenced.
                if (cooler.coolerCallback != null) {
                    cooler.coolerCallback?.onCoolerRawTimestampRetrieved(
                        cooler.scsCoolerName, cooler.rawTimestamp
                    )
                }
            }
            // Codes 11 and 12 both build a fresh status snapshot at run time. Code 11 sends it to
            // onCoolerDetailsUpdated and code 12 sends it to onCoolerInfoRetrieved, each with an
            // unchecked cast to SCSTrackCoolerCallback.
            11 -> {
                cooler.coolerCallback?.let {
                    (it as SCSTrackCoolerCallback).onCoolerDetailsUpdated(cooler.buildStatusSnapshot())
                }
            }
            12 -> {
                cooler.coolerCallback?.let {
                    (it as SCSTrackCoolerCallback).onCoolerInfoRetrieved(cooler.buildStatusSnapshot())
                }
            }
            else -> {
                // Block count is the number of event blocks minus blockIndex; for example, 10 blocks with blockIndex at 4
                // reports 6.
                cooler.coolerCallback?.let {
                    (it as SCSTrackCoolerCallback).onSCSBlockCount(
                        cooler.scsCoolerName,
                        cooler.pendingCoolerEvents.size - cooler.blockIndex
                    )
                }
            }
        }
    }
}
