/*
 * Represents one scanned cooler on top of CoolerSession. Its constructor wires the GATT callback,
 * takes helpers from the optional ModuleFactory, derives the cooler name, picks the matching
 * bottler and, on API 30 and later, registers a bluetooth state receiver that close() later
 * removes. Callers set a callback with setWellingtonUtils before executeCommand, which throws
 * without one; requests it accepts are deduplicated by hash, queued and drained through
 * nextRequest. connect() clears pending handler work, timers and the callback. Equality and
 * hashing rest on the cooler name and the bottler asset name.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.torneren.thirdpartysdk.wellington.WellingtonUtils
import timber.log.Timber

/**
 * This class represents an SCS cooler.
 *
 * Instances are produced by {@link CoolerFactory}.
 */
internal class CoolerImpl(
    componentHolder: ModuleFactory?,
    val bleConnectionManager: ConnectionQueue,
    context: Context,
    val selectedBluetoothDevice: BluetoothDevice,
    override val scannedRssi: Int,
    val mCoolerRename: String,
    private val mConnectionFilter: String,
    bottlerSettings: ItemListHolder,
    override val isConnectable: Boolean,
    override val isDataDownloadEnabled: Boolean,
    val isSecureChannel: Boolean,
    val isLoggingEnabled: Boolean,
    val isRetryOnFailure: Boolean,
    val identifiers: CoolerIdentifierUpdate?,
    val acceptAllRequests: Boolean,
    val autoReconnect: Boolean,
    val hasFirmwareUpdate: Boolean,
    state: Int,
    deviceName: String

) : CoolerSession(

    context,
    state

), SCSCooler {

    /**
     * Set only when a ModuleFactory is given; with none, reading securityUtilsLocal or decoder
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var securityUtils: AssetReader

    private lateinit var settingsStore: Any

    lateinit var decoder: ItemLoader

    @Volatile
    override lateinit var scsCoolerName: String

    @Volatile
    lateinit var initialScsCoolerName: String

    init {

        // Assigned first, so the BluetoothStateReceiver registered below has a callback to report
        // a disconnection through.
        gattCallback = CoolerImplBleGattCallback(this)

        componentHolder?.let {

            this.securityUtils = it.component.assetManagerProvider.get() as AssetReader
            this.settingsStore = it.component.responseParserProvider.get()
            this.decoder = it.decoderProvider.get() as ItemLoader
        }

        // a renamed cooler keeps up to 10 characters of the new name and the rest of the device name
        scsCoolerName =

            if (mConnectionFilter == "" || mCoolerRename == "") {

                // If either value is empty, no renaming happens and the scanned device name is
                // used unchanged.
                deviceName

            } else {

                val rename = mCoolerRename

                // Example: rename "ABC" with device name "XYZ12345" gives "ABC" + "12345" =
                // "ABC12345". A 12-character rename keeps its first 10 characters followed by the
                // device name from index 10 on, so the result always has the device name's length.
                rename.substring(

                    0,
                    minOf(

                        rename.length,
                        10

                    )

                ) + deviceName.substring(rename.substring(

                    0,
                    minOf(

                        rename.length,
                        10

                    )

                ).length)
            }

        // Records the name as derived at construction, apart from scsCoolerName, which is a
        // volatile var.
        initialScsCoolerName = scsCoolerNameInternal

        for (scsBottler in bottlerSettings.items) {

            // The bottler id is the three characters at indexes 13 to 15 of the cooler name,
            // parsed as a decimal integer; for example, "042" there matches bottlerId 42.
            if (
                (scsBottler as SCSBottler)
                .bottlerId == Integer.parseInt(scsCoolerNameInternal.substring(13, 16))) {

                // The first bottler with matching id wins; with no match bottler is left as
                // it was.
                bottler = scsBottler

                break
            }

        }

        // Receiver registration is limited to API 30 (R) and later, and close() applies the same
        // check before unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            bluetoothBroadcastReceiver = BluetoothStateReceiver(this)

            contextRef.get()?.applicationContext

                ?.let {

                ContextCompat.registerReceiver(

                    it,
                    bluetoothBroadcastReceiver,
                    IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                    ContextCompat.RECEIVER_NOT_EXPORTED

                )

                // Set only when an application context was still reachable, so close() unregisters
                // only a receiver that was actually registered.
                receiverRegistered = true
            }
        }
    }

    override val scsCoolerNameInternal: String
        get() = scsCoolerName

    override fun isAutoReconnectAllowed() : Boolean {

        return autoReconnect
    }

    override val connectionFilter: String
        get() = mConnectionFilter

    override val securityUtilsLocal: AssetReader
        get() = securityUtils

    override val bluetoothDevice: BluetoothDevice
        get() = selectedBluetoothDevice

    /** The signal strength the cooler was scanned with. */
    override fun getRssi(): Int = scannedRssi

    /**
     * This callback must be set before executeCommand, which throws an SCSException while it is
     * null.
     */
    override fun setWellingtonUtils(coolerCallback: WellingtonUtils) {

        Timber.i("registering SCSCoolerCallback for %s ", scsCoolerNameInternal)

        this.coolerCallback = coolerCallback
    }

    /**
     * Removes every pending message on the three handlers and cancels the timeout future. The
     * keep-alive future is cancelled only while a timeout future exists. The callback is then
     * dropped, so executeCommand throws until setWellingtonUtils is called again.
     */
    override fun connect() {

        Timber.i("un-registering SCSCoolerCallback for %s", scsCoolerNameInternal)

        sessionHandler.removeCallbacksAndMessages(null)

        retryHandler.removeCallbacksAndMessages(null)

        mainHandler.removeCallbacksAndMessages(null)

        if (timeoutFuture != null) {

            timeoutFuture?.cancel(true)

            if (keepAliveHandle != null) {

                keepAliveHandle?.cancel(true)

                keepAliveHandle = null
            }

            timeoutFuture = null
        }

        this.coolerCallback = null
    }

    override fun close() {

        super.close()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (receiverRegistered) {

                // Cleared before unregistering, so a second close() skips the unregister call.
                receiverRegistered = false

                contextRef.get()?.applicationContext?.unregisterReceiver(bluetoothBroadcastReceiver)
            }
        }
    }

    /**
     * Synchronized on this instance, as executeCommand is. The keep-alive future is cancelled, if
     * not already cancelled, before disconnectClose runs.
     */
    @Synchronized
    override fun disconnect() {

        Timber.i("BLE_DISCONNECT: disconnectNow called for %s.", scsCoolerNameInternal)

        if (keepAliveHandle != null && !keepAliveHandle!!.isCancelled) {

            Timber.i("BLE_DISCONNECT: disconnectNow keepAliveCancelHandle.cancel called")

            keepAliveHandle?.cancel(true)
        }

        disconnectClose()
    }

    /**
     * Only SCSCoolerIdentifiersUpdateRequest instances, or any request when acceptAllRequests is
     * set, are queued. Other requests are not queued, yet nextRequest still runs, as it does on
     * every branch that does not throw.
     */
    @Synchronized
    @Throws(SCSException::class)
    override fun executeCommand(request: RequestImpl)  {

        if (coolerCallback == null) {

            // The message falls back to empty text once the context has been collected, and the
            // code passed is 0.
            throw SCSException(contextRef.get()?.getString(R.string.scsc_missing_callback_error) ?: "", 0)

        } else {

            if (request is SCSCoolerIdentifiersUpdateRequest || acceptAllRequests) {

                // a request already queued or equal to the last one is reported as ignored
                if (!queuedRequestHashes.contains(request.hashCode()) &&
                    !(activeRequest != null && request.hashCode() == activeRequest.hashCode())) {

                    // Duplicates are detected by hashCode alone, so two different requests with
                    // equal hashes count as one.
                    queuedRequestHashes.add(request.hashCode())

                    // This cast requires every queued request to implement QueuedRequest as well
                    // as RequestImpl.
                    requestQueue.add(request as QueuedRequest)

                    nextRequest()

                } else {

                    // The ignored request is reported as a REQUEST_IGNORED progress event with the
                    // cooler name and request type, and zero for the three numeric values.
                    postCoolerProgress(

                        SCSCoolerEventTypes.REQUEST_IGNORED,

                        String.format(

                            contextRef.get()?.getString(R.string.scsc_request_ignored) ?: "",
                            scsCoolerNameInternal,
                            (request as QueuedRequest).requestType

                        ),

                        0,
                        0,
                        0
                    )

                    nextRequest()
                }


            } else {

                nextRequest()
            }
        }
    }

    override fun equals(o: Any?): Boolean {

        if (this === o) return true
        // Comparing javaClass means an instance of a subclass never equals a CoolerImpl.
        if (o == null || javaClass != o.javaClass) return false

        val that = o as CoolerImpl

        return if (this.scsCoolerNameInternal != that.scsCoolerNameInternal)

            false
        else

            this.bottlerAssetName == that.bottlerAssetName
    }

    override fun hashCode(): Int {

        var result = scsCoolerNameInternal.hashCode()

        // Uses the same two values as equals with the multiply-by-31 scheme, and a null bottler
        // asset name adds 0.
        result = 31 * result + if (this.bottlerAssetName != null) this.bottlerAssetName!!.hashCode() else 0

        return result
    }

    override fun toString(): String {
        return "SCSCoolerImpl{" +
                "scsCoolerName='" + scsCoolerNameInternal + '\''.toString() +
                ", bottlerAssetName='" + this.bottlerAssetName + '\''.toString() +
                '}'.toString()
    }

    /**
     * Posts work to the main thread; connect() clears its pending messages along with those of the
     * other handlers.
     */
    override val mainHandler = Handler(Looper.getMainLooper())
}
