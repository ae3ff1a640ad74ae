package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ble.BleConnectionRunnable
import app.ble.CoolerCallbackTask
import app.ble.CoolerNotifyTask
import app.ble.EventUploadTask
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import org.json.JSONObject
import timber.log.Timber

/**
 * One connection to an SCS cooler: its BLE link (through [BleManager]), the queue of requests the
 * app asked for and the one being run, the state of the authorisation and request handlers, the
 * characteristics found on the cooler, and the data read from it. The request handlers (the
 * extension functions in CoolerBleUtilsKt, CoolerRequestHandlersKt, CoolerAuthorisationHandler,
 * IdentifiersUpdateHandler and CoolerRequestFinisher) and the app/ble tasks work on it; [CoolerImpl]
 * is the cooler the SDK hands to the app.
 *
 * A request runs as: queued ([nextRequest]), connected through the [ConnectionQueue] (one
 * connection attempt at a time), authorised, then dispatched to its handler by its requestType;
 * its end is posted to the app's callback and the connection is kept alive or closed.
 */
abstract class CoolerSession(context: Context, oemId: Int) : BleManager(context) {

    /**
     * A weak reference does not keep the context alive; get() returns null once it is collected.
     */
    @JvmField
    val contextRef: WeakReference<Context> = WeakReference(context)

    @JvmField
    val oemId: Int = oemId

    /** The cooler's 19-character BLE name, as the cooler reports it (renamed when the cooler had a default name). */
    abstract val scsCoolerNameInternal: String

    abstract var scsCoolerName: String

    fun name(): String = scsCoolerNameInternal

    /** The name the cooler advertised, which it must report back during authorisation. */
    val controllerId: String
        get() = scsCoolerNameInternal

    /**
     * Null when the device gives no Bluetooth manager or adapter.
     */
    @JvmField
    val bluetoothAdapter: BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    abstract val bluetoothDevice: BluetoothDevice

    /** The signal strength the cooler was scanned with. */
    abstract val scannedRssi: Int
    abstract val isConnectable: Boolean
    abstract val isDataDownloadEnabled: Boolean
    abstract val connectionFilter: String
    abstract val securityUtilsLocal: AssetReader

    abstract fun isAutoReconnectAllowed(): Boolean

    /** Coolers with no bottler asset number are reported under a made-up one. */
    var allowMissingAssetNumber = false

    val macAddress: String
        get() = bluetoothDevice.address

    // ---- the app's callback and handlers ----

    @Volatile
    @JvmField
    var coolerCallback: SCSCoolerCallback? = null

    /** Runs the BLE work of this session, in order. */
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())
    val sessionHandler: Handler
        get() = handler

    /** Delays between retries of reads from the cooler. */
    val retryHandler: Handler = Handler(Looper.getMainLooper())

    /** Posts to the app: progress, errors, results and completion. */
    open val mainHandler: Handler = Handler(Looper.getMainLooper())

    /** Posts connection work that follows a GATT callback. */
    val callbackHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * One thread, so keep-alives and timeouts run one at a time; close() shuts it down, and the
     * session cannot schedule work after that.
     */
    @JvmField
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /** Checks, every few seconds while idle and connected, that the link is kept alive. */
    @JvmField
    val keepAliveRunnable: Runnable = BleConnectionRunnable(this, 0)

    @Volatile
    @JvmField
    var keepAliveHandle: ScheduledFuture<*>? = null

    @Volatile
    @JvmField
    var keepAliveTimeoutHandle: ScheduledFuture<*>? = null

    @Volatile
    var timeoutFuture: Future<*>? = null

    var connectFuture: Future<*>? = null
    var servicesFuture: Future<*>? = null

    // ---- requests ----

    @JvmField
    val requestQueue = ConcurrentLinkedQueue<QueuedRequest>()

    @JvmField
    val queuedRequestHashes = HashSet<Int>()

    @Volatile
    @JvmField
    var activeRequest: QueuedRequest? = null

    /**
     * Volatile so a status set on one thread is seen by the others.
     */
    @Volatile
    @JvmField
    var requestStatus: SCSRequestStatus = SCSRequestStatus.IN_PROGRESS

    @JvmField
    var requestStartTime: Long = 0L

    /** True while the queue waits for this session's connection attempt. */
    @Volatile
    @JvmField
    var awaitingConnection = false

    /** Where the active request is: connecting, authorising, or collecting its data. */
    @Volatile
    var requestState = RequestStateMachineStates.DISCONNECTED

    var authState: AuthState = AuthState.EnableDiagnosticNotificationState

    var reportState: ReportBase = ReportVariantOne.instance

    /** The beacon configuration write that runs before an identifiers update goes on. */
    internal var pendingRequest: WriteBeaconConfigurationRequest? = null

    /** The identifiers update that waits for [pendingRequest]. */
    var savedIdentifiersRequest: CoolerIdentifiersUpdateRequest? = null

    /**
     * Throws if no beacon configuration write is pending, so call it only during an identifiers
     * update.
     */
    internal fun writeRequest(): WriteBeaconConfigurationRequest = pendingRequest!!

    /** The cooler's OEM serial, bottler asset number and model, as the track cooler ids request read them. */
    var oemSerialString: String? = null
    var assetNumberString: String? = null
    var coolerModelString: String? = null

    /** The register writes of a store hours request: register key and value. */
    val storeHoursWriteQueue = ConcurrentLinkedQueue<Pair<String, Int>>()

    /** Device flags to write after a beacon configuration read; nothing in this SDK sets them. */
    var currentDeviceFlagsJson: JSONObject? = null

    /** The memory address and length the track state machine is reading; its retries read them again. */
    var rxAddress = 0
    var rxLength = 0

    /** Where the track state machine ([TrackStateHandler]) is. */
    var trackState = TrackStateMachineStates.DEVICE_STATE_BEGIN_DATA_COLLECTION

    /** The cooler's event log, as its descriptor gives it: the first block's address, the block size and count. */
    var eventLogAddress = 0
    var eventBlockSize = 0
    var eventBlockCount = 0
    /** The index of the oldest block, the one after the block the cooler is writing. */
    var firstEventBlock = 0
    /** The block being read: its header, then its data. */
    var currentFrame: FrameBuffer? = null

    // ---- connection ----

    @JvmField
    val reconnectAttempts = AtomicInteger(0)

    @JvmField
    val connectionRetryCount = AtomicInteger(0)

    /**
     * Up to 3 connection retries; onConnected resets the count.
     */
    @JvmField
    var maxConnectionRetries = 3

    @JvmField
    var timeoutRetryCount = 0

    /** The id the [ConnectionQueue] gave this session's current connection attempt. */
    @JvmField
    var connectionId = -1

    @JvmField
    var cancelled = false

    @JvmField
    var connectionStage = 0

    @JvmField
    var isDisconnectAttempted = false

    @JvmField
    var connectedAtMillis = 0L

    @JvmField
    var receiverRegistered = false

    var bluetoothBroadcastReceiver: BroadcastReceiver? = null

    /** Ends a connection attempt that does not complete in time. */
    val connectionTimeoutRunnable: Runnable = BleConnectionRunnable(this, 2)

    /** Connects again after a connection was lost while a request was in progress. */
    val reconnectRunnable: Runnable = BleConnectionRunnable(this, 1)

    // ---- characteristics found on the cooler ----

    /** Guards the characteristic references while a disconnect clears them. */
    val addressLock = Any()

    @Volatile var requestCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var responseCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var assetTxCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var assetRxCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var statusCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var notifyCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var oemSerialCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var bottlerAssetCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var coolerModelCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var diagnosticCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var dataCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile var adminService: BluetoothGattService? = null
    @Volatile var configService: BluetoothGattService? = null
    @Volatile var assetTrackService: BluetoothGattService? = null

    /** The characteristic whose value the cooler answers a command with. */
    val oemCharacteristic: BluetoothGattCharacteristic?
        get() = responseCharacteristic

    val rxCharacteristic: BluetoothGattCharacteristic?
        get() = dataCharacteristic

    /** The characteristic the last read or notification came from. */
    @Volatile var gattCharacteristic: BluetoothGattCharacteristic? = null

    fun getBluetoothService(uuid: String): BluetoothGattService? = gatt?.getService(UUID.fromString(uuid))

    // ---- BLE operation state ----

    var gattState: BleState = IdleState.INSTANCE
    /** The step of a command request. */
    var commandStatus: StateBase = DisconnectedState.INSTANCE
    val pendingCommands = ArrayList<SCSCoolerCommand>()
    /** The step of the extended init or OEM read that a reply continues. */
    var currentStep: UpdateState? = null

    @Volatile @JvmField var lastOpSucceeded = false
    @Volatile @JvmField var waitingForResponse = false
    @Volatile @JvmField var authWritePending = false
    @Volatile @JvmField var pendingWrite = false
    /** True while a write the request handlers wait for is in flight. */
    @Volatile @JvmField var writePending = false
    @JvmField var connectionSuccess = false
    @JvmField var operationCount = 0
    @JvmField val retryCounter = AtomicInteger(0)
    @JvmField val totalRetryCounter = AtomicInteger(0)
    @JvmField val consecutiveRetries = AtomicInteger(0)

    // ---- authorisation ----

    var authMode: Byte = 0
    val crc = CRC32()
    val keyAlgorithm = "RC4"
    var sessionKey: ByteArray? = null
    var secureSession = false
    /** 3 once a secure session is set up: the first block of every value is then AES encrypted. */
    var securityLevel = 0
    /** Set from the product during authorisation: reads of more than 16 bytes use the extended request. */
    var extendedInitRequired = false

    // ---- the controller's definition and capabilities ----
    var controllerDefinition: ControllerDefinition? = null
    var definitionJson: JSONObject? = null
    var controllerCode = 0
    var hardwareFilterEnabled = false
    internal val bottlerCommands = ArrayList<BottlerCommand>()

    /** Tells the callback the capabilities are known. */
    val onCapabilitiesReady: Runnable = BleConnectionRunnable(this, 3)

    // configuration of the controller, read while tracking
    var featureFlags = 0
    var primaryConfigId = 0
    var secondaryConfigId = 0

    // ---- the cooler's product and the data read from it ----

    lateinit var product: SCSProduct

    /**
     * Check this before versionInfo(), which throws while product is not set.
     */
    fun hasProduct(): Boolean = this::product.isInitialized

    fun versionInfo(): SCSProduct = product

    @JvmField
    internal var capabilities: CoolerCapabilitiesImpl? = null

    @JvmField var bottler: SCSBottler? = null
    @Volatile var bottlerAssetName: String? = null
    @Volatile var oemSerial: String? = null
    @Volatile var updatedCoolerName: String = ""

    var deviceState = 0
    var trackingEnabled = false
    var progressMultiplier = 1

    /** True once all the data a track request asked for was read; the decoding then starts when the link closes. */
    @Volatile var dataDownloaded = false

    var trackRequest: TrackRequestImpl? = null

    /**
     * Throws when no track request is active.
     */
    fun currentTrack(): TrackRequestImpl = trackRequest!!

    // status snapshot fields (the cooler info), filled while tracking
    var alarmByte: Byte = 0
    /** The cooler's status flags, as its status read gave them. */
    var statusCode = 0
    var modelName = ""
    /** The raw timestamp of the cooler's newest event or statistics. */
    var lastUpdate = 0L
    var eventTimestamp = 0L
    var otaCodeRevision = 0
    var highSideCodeRevision = 0
    var hardwareId = 0
    var averageAmbientTemperature = 0
    var doorSensorPort = 0
    var motionSensorPort = 0
    var totalOperatingHours = 0L
    var totalTimeSpentOutsideVoltageRange = 0L
    var totalVoltageSurgeEvents = 0
    var totalCompressorStarts = 0L
    var totalCompressorRunHours = 0L
    var averageCompressorOutletTemperature = 0
    var totalDoorOpenings = 0L
    var temperature = 0.0
    var temperatureUnit: String? = null
    var rawTimestamp = 0L
    /** The difference between the cooler's clock and this device's. */
    var timeOffset = 0L

    fun getSerialText(): String = oemSerial ?: ""

    // beacon configuration, read with the beacon commands
    var beaconUuid: String? = null
    /** The beacon configuration as the 0x40 command returned it; bytes 1 to 4 are the advertising configuration. */
    var beaconConfig = ByteArray(11)
    var beaconFlags = 0
    var beaconSuppressionDuration = 0
    var beaconSuppressionString: String? = null
    var beaconNames: String? = null
    var oemMac: String? = null
    var advertisingIntervalA = 0
    var lowPowerAdvertisingRate = 0
    var outputPreferredA: Byte = 0
    var standbyTimerA = 0
    var wakeupTimeA = 0
    var beaconMajor = 0
    var beaconMinor = 0
    var eddystoneNamespace: String? = null
    var eddystoneInstance: String? = null
    var eddystoneUrl: String? = null

    // events and statistics of a track request
    @JvmField val frameBuffers = ArrayList<FrameBuffer>()
    @JvmField val events = ArrayList<SCSCoolerEvent>()
    @JvmField val statistics = ArrayList<SCSCoolerStatisticsSet>()
    internal val pendingEvents = ArrayList<CoolerEventImpl>()
    internal val pendingStats = ArrayList<CoolerStatistics>()
    @JvmField val pendingCoolerEvents = ArrayList<SCSEventBlock>()
    /** How many of the event blocks have been read. */
    var blockIndex = 0
    /** The events' format flag the decoder reports, passed to the parser. */
    var eventsFlag: StatusCode = StatusCodeDefault.instance
    var baseTimestamp = 0L
    var baseElapsedMillis = 0L

    /** The raw timestamp of the newest events and statistics the app already has. */
    val lastEventTimestamp: Long
        get() = trackRequest?.trackId ?: 0L

    /** The timestamps of the first and last decoded entries, for the log. */
    fun startTimestampLabel(): String? = events.firstOrNull()?.startTime?.toString()

    fun endTimestampLabel(): String? = events.lastOrNull()?.startTime?.toString()

    /** Connects to [device]; the [ConnectionQueue] calls this when it is this session's turn. */
    open fun connect(device: BluetoothDevice) {
        Timber.d("CONNECT_CHECK connecting to %s", name())
        // Reset so a disconnect during this attempt is not mistaken for one the SDK asked for.
        isDisconnectAttempted = false
        // Removing the old timeout first leaves only one pending, so a repeated connect does not
        // end the new attempt early.
        handler.removeCallbacks(connectionTimeoutRunnable)
        // The attempt ends after 19 seconds (19000 ms) without a connection.
        handler.postDelayed(connectionTimeoutRunnable, 19000L)
        connectDevice(device)
    }

    override fun onConnected() {
        handler.removeCallbacks(connectionTimeoutRunnable)
        awaitingConnection = false
        connectedAtMillis = System.currentTimeMillis()
        // Every new connection restarts the track state machine, so a reconnect reads from the
        // beginning.
        trackState = TrackStateMachineStates.DEVICE_STATE_BEGIN_DATA_COLLECTION
        mainHandler.post(CoolerCallbackTask(this, 0))
        // The retry counts are reset only once a connection succeeds.
        connectionRetryCount.set(0)
        timeoutRetryCount = 0
    }

    /** Sends a keep-alive to the cooler: a read of the response characteristic. */
    fun sendKeepAlive(data: ByteArray?, kind: Int) {
        Timber.d("%s keep alive %s", name(), kind)
        // Nothing is sent when the response characteristic was not found or was cleared.
        val characteristic = responseCharacteristic ?: return
        if (data != null) {
            setCharacteristicValue(characteristic, data)
        }
        readCharacteristic(characteristic, false, 0)
    }

    /** Queues a write of [characteristic]'s value. */
    fun submitWrite(characteristic: BluetoothGattCharacteristic, useCoroutine: Boolean, priority: Int): Boolean {
        writePending = true
        // Returns whether the write was queued; the write itself runs when the queue reaches it.
        return enqueue(Request(CharacteristicOperation.WRITE, characteristic))
    }

    /** Drops the retries and timeouts posted for the active request: the cooler has answered. */
    fun cancelPendingCallbacks() {
        // This removes everything posted to this handler, including the connection timeout, not
        // only the active request's retries.
        handler.removeCallbacksAndMessages(null)
    }

    /** Connects again if the link is down, and tells [callback] whether the cooler is connected. */
    fun connect(callback: Callback) {
        // awaitingConnection stops a second attempt while one waits in the queue; right after an
        // attempt starts, the callback still hears false.
        if (!connected && !awaitingConnection) {
            connect(bluetoothDevice)
        }
        callback.run(connected)
    }

    /** Tells the app the cooler was disconnected. */
    fun notifyDeviceDisconnected() {
        mainHandler.post(CoolerNotifyTask(0, this, false))
    }

    /** Decodes the data a track request read, off the BLE thread, and hands it to the app. */
    fun startDecoder(forceSend: Boolean) {
        BinaryUtils.executor.execute(EventUploadTask(this, requestStartTime, forceSend))
    }

    /**
     * The track state machine: reads the cooler's clock, identifiers, status, counts, beacon
     * configuration and event blocks for a track request ([TrackStateHandler]).
     */
    open fun trackStateHandler(characteristic: BluetoothGattCharacteristic?) {
        TrackStateHandler.handle(this, characteristic)
    }

    /** Read data items: its handler is not in this SDK's sources; the request ends as incomplete. */
    fun processReadState() {
        finishUnavailable()
    }

    /** Writes device flags after a beacon configuration read: not in this SDK's sources; the request ends as incomplete. */
    fun writeDeviceFlags() {
        finishUnavailable()
    }

    /** Ends a request whose handler this SDK does not have. */
    private fun finishUnavailable() {
        // The status is set before the error and the completion, so the completion reports the
        // request as incomplete.
        requestStatus = SCSRequestStatus.FINISHED_INCOMPLETE_DOWNLOAD
        reportError(SCSException("Request type ${activeRequest?.requestType} is not available in this SDK build", 0))
        postCompletion(false)
    }

    /** Sends a command: opcode [op] followed by [data] on the request characteristic; the reply comes on the response characteristic. */
    fun writeCommand(data: ByteArray?, op: Int): Boolean {
        // Returns false without writing when the request characteristic has not been found.
        val characteristic = requestCharacteristic ?: return false
        // Opcode then data: op 0x40 with 3 data bytes gives 4 bytes [0x40, d0, d1, d2]; null data
        // gives the opcode alone. Only the low 8 bits of op are sent, so 0x140 sends 0x40.
        val payload = ByteArray(1 + (data?.size ?: 0))
        payload[0] = op.toByte()
        data?.copyInto(payload, 1)
        if (!setCharacteristicValue(characteristic, payload)) {
            return false
        }
        return submitWrite(characteristic, false, 0)
    }

    fun sendCommand(data: ByteArray?, op: Int): Boolean = writeCommand(data, op)

    /** Runs [request], the request now active, on the connected cooler: its handler starts after authorisation. */
    open fun executeRequest(request: QueuedRequest) {
        requestStartTime = System.currentTimeMillis()
        requestStatus = SCSRequestStatus.IN_PROGRESS
        // Only a track request resets the track state machine and replaces trackRequest.
        if (request is TrackRequestImpl) {
            trackRequest = request
            trackState = TrackStateMachineStates.DEVICE_STATE_BEGIN_DATA_COLLECTION
        }
        // Every request starts again from the first authorisation step, even on a link that is
        // already connected.
        requestState = RequestStateMachineStates.AUTHORISE
        authState = AuthState.EnableDiagnosticNotificationState
        dispatchRequestState()
    }

    override fun close() {
        super.close()
        // shutdownNow interrupts a running keep-alive and drops the scheduled ones.
        scheduler.shutdownNow()
    }
}
