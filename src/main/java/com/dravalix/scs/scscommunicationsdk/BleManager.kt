/*
 * Runs one BLE GATT client and the queue of operations on it. A link-up triggers service
 * discovery; the callback then checks services and returns an init queue of requests, which drains
 * before onDeviceReady. Operations wait in initQueue or operations; pendingOperation marks the one
 * in flight, and each GATT completion calls onOperationComplete, which clears it and posts the
 * next. State shared with callback threads (client, queues, pending operation) is guarded by lock.
 * gattCallback must be set before connectDevice, because the callback reaches back through its
 * manager field.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ble.BleManagerRunnable
import java.lang.ref.WeakReference
import java.util.Deque
import java.util.LinkedList
import java.util.UUID
import timber.log.Timber

/**
 * A GATT client for one device: connects, checks the device's services through its
 * [BleManagerGattCallback], enables the notifications that callback asks for, then runs reads,
 * writes and descriptor writes one at a time (a GATT client takes one operation at a time).
 */
open class BleManager(context: Context) {

    /**
     * Held weakly. If it has been cleared, connectDevice returns without connecting or reporting
     * an error.
     */
    private val appContext = WeakReference(context.applicationContext ?: context)

    @JvmField val lock = Any()
    @JvmField var gatt: BluetoothGatt? = null
    @JvmField var device: BluetoothDevice? = null
    @Volatile @JvmField var connected = false
    @JvmField var connectionState = BluetoothProfile.STATE_DISCONNECTED
    @JvmField var disconnecting = false
    /**
     * While this is non-null, nextOperation starts nothing, which keeps one operation at a time.
     */
    @JvmField var pendingOperation: Request? = null
    /**
     * Kept so closeLink can cancel the pending timeout.
     */
    @JvmField var disconnectTimeout: Runnable? = null

    private val bleHandler = Handler(Looper.getMainLooper())
    private val operations: Deque<Request> = LinkedList()
    /**
     * Non-null only while initialising. It is served before operations.
     */
    private var initQueue: Deque<Request>? = null

    var gattCallback: BleManagerGattCallback? = null
        set(value) {
            field = value
            // Links the callback back to this manager. A callback that is never assigned here
            // throws on its uninitialised lateinit manager when GATT events arrive.
            value?.manager = this
        }

    /** Runs a GATT action on the caller's thread and gives back its result. */
    fun <T> execute(action: () -> T): T = action()

    /** Connects to [device] with the LE transport; the callback is told of each step. */
    fun connectDevice(device: BluetoothDevice) {
        synchronized(lock) {
            this.device = device
            connectionState = BluetoothProfile.STATE_CONNECTING
            // Requests left over from an earlier link are dropped.
            operations.clear()
            pendingOperation = null
            val context = appContext.get() ?: return
            gatt = execute(ConnectGattAction(device, context, this))
        }
        // This read is outside the lock. A null client is reported as GATT_SERVICE_NULL_ERROR with
        // GATT_FAILURE.
        if (gatt == null) {
            gattCallback?.onError(device, BleManagerGattError.GATT_SERVICE_NULL_ERROR, BluetoothGatt.GATT_FAILURE)
        }
    }

    open fun disconnect() {
        disconnectLink()
    }

    /** Asks the device to disconnect; if no callback comes within 5 s, the client is closed anyway. */
    fun disconnectLink() {
        if (gatt == null) return
        // Makes onLinkStateChange treat the next state change as requested and report it without
        // an error.
        disconnecting = true
        BleManagerRunnable(this, 0).run()
        val timeout = BleManagerRunnable(this, 2)
        disconnectTimeout = timeout
        bleHandler.postDelayed(timeout, 5000L)
    }

    open fun close() {
        closeLink()
    }

    /** Closes the GATT client and forgets the device. */
    fun closeLink() {
        // Cancelled first, so a pending timeout does not run after the link has already closed.
        disconnectTimeout?.let { bleHandler.removeCallbacks(it) }
        disconnectTimeout = null
        BleManagerRunnable(this, 1).run()
        // pendingOperation and initQueue are cleared in onLinkStateChange, not here.
        operations.clear()
    }

    /** Called once the link is up, before the services are discovered. */
    protected open fun onConnected() {}

    /** Queues a GATT operation; it runs when the ones before it have completed. */
    fun enqueue(request: Request): Boolean {
        synchronized(lock) {
            if (gatt == null) return false
            operations.add(request)
        }
        // Runs outside the lock. It does nothing if another operation is in flight.
        nextOperation()
        return true
    }

    private fun nextOperation() {
        val request: Request
        val gatt: BluetoothGatt
        synchronized(lock) {
            if (pendingOperation != null) return
            gatt = this.gatt ?: return
            // Takes from initQueue first. When initQueue is empty or null, the request comes from
            // operations.
            request = (initQueue?.poll() ?: operations.poll()) ?: return
            pendingOperation = request
        }
        // GATT calls run outside the lock, so callback threads can take it meanwhile.
        val started = when (request.type) {
            CharacteristicOperation.READ -> execute(ReadCharacteristicAction(gatt, request.characteristic))
            CharacteristicOperation.WRITE -> execute(WriteCharacteristicAction(gatt, request.characteristic)) as Boolean
            CharacteristicOperation.ENABLE_NOTIFICATIONS, CharacteristicOperation.ENABLE_INDICATIONS ->
                enableNotifications(gatt, request)
            else -> false
        }
        // A request that could not start still releases the slot. If it was the last init step,
        // onDeviceReady still fires. The error is reported after the next operation has been
        // posted.
        if (!started) {
            Timber.e("BLE_MANAGER %s on %s could not start", request.type, request.characteristic.uuid)
            onOperationComplete(isInitialising())
            if (request.type == CharacteristicOperation.READ || request.type == CharacteristicOperation.WRITE) {
                gattCallback?.onCharacteristicError(device, BleManagerGattCharacteristicError.CHARACTERISTIC_ACCESS_ERROR, request.characteristic)
            } else {
                gattCallback?.onDescriptorError(device, BleManagerGattDescriptorError.DESCRIPTOR_NOTIFY_ERROR, null)
            }
        }
    }

    private fun enableNotifications(gatt: BluetoothGatt, request: Request): Boolean {
        val characteristic = request.characteristic
        // Without a client characteristic configuration descriptor, the request counts as not
        // started.
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) ?: return false
        if (!execute(SetNotificationAction(gatt, characteristic))) return false
        descriptor.value = if (request.type == CharacteristicOperation.ENABLE_INDICATIONS)
            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        // Completion comes back through onDescriptorWrite.
        return execute(WriteDescriptorAction(gatt, descriptor)) as Boolean
    }

    private fun operationDone() {
        synchronized(lock) { pendingOperation = null }
        // Posted, not called, so the next operation starts on the main thread after the current
        // callback returns.
        bleHandler.post { nextOperation() }
    }

    /** A GATT operation for the queue. */
    class Request(val type: CharacteristicOperation, val characteristic: BluetoothGattCharacteristic) {
        companion object {
            @JvmStatic
            fun newEnableNotificationsRequest(characteristic: BluetoothGattCharacteristic) =
                Request(CharacteristicOperation.ENABLE_NOTIFICATIONS, characteristic)

            @JvmStatic
            fun newReadRequest(characteristic: BluetoothGattCharacteristic) =
                Request(CharacteristicOperation.READ, characteristic)

            @JvmStatic
            fun newWriteRequest(characteristic: BluetoothGattCharacteristic) =
                Request(CharacteristicOperation.WRITE, characteristic)
        }
    }

    internal fun onLinkStateChange(gatt: BluetoothGatt, status: Int, newState: Int): Boolean {
        val callback = gattCallback
        // Any other status or state combination is handled as link loss.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true
            connectionState = newState
            onConnected()
            // Returns true even when discovery fails to start; that failure is only reported.
            if (!gatt.discoverServices()) {
                callback?.onError(gatt.device, BleManagerGattError.GATT_SERVICE_DISCOVERY_FAILED_ERROR, status)
            }
            return true
        }
        // Picks the error code: a link lost after connecting gives GATT_CHARACTERISTIC_ERROR, and
        // a link that never connected gives GATT_DISABLED.
        val wasConnected = connected
        connected = false
        connectionState = BluetoothProfile.STATE_DISCONNECTED
        synchronized(lock) {
            pendingOperation = null
            operations.clear()
            initQueue = null
        }
        // A requested disconnect, or a clean status, is reported with error false.
        if (disconnecting || status == BluetoothGatt.GATT_SUCCESS) {
            disconnecting = false
            closeLink()
            callback?.onDeviceDisconnected(false, false)
        } else {
            closeLink()
            callback?.onError(gatt.device, if (wasConnected) BleManagerGattError.GATT_CHARACTERISTIC_ERROR else BleManagerGattError.GATT_DISABLED, status)
            callback?.onDeviceDisconnected(false, true)
        }
        return false
    }

    internal fun onServices(gatt: BluetoothGatt, status: Int) {
        val callback = gattCallback ?: return
        if (status != BluetoothGatt.GATT_SUCCESS) {
            callback.onError(gatt.device, BleManagerGattError.GATT_SERVICE_DISCOVERY_FAILED_ERROR, status)
            return
        }
        if (!callback.isRequiredServiceSupported(gatt)) {
            // Devices without the required services are disconnected, with no error reported.
            disconnect()
            return
        }
        val queue = callback.initGatt(gatt) ?: LinkedList()
        // A null queue counts as empty, so the device is ready at once.
        if (queue.isEmpty()) {
            callback.onDeviceReady()
            return
        }
        synchronized(lock) { initQueue = queue }
        nextOperation()
    }

    internal fun onOperationComplete(initStep: Boolean) {
        val ready: Boolean
        synchronized(lock) {
            // nextOperation has already polled the step that just finished. With two init
            // descriptor writes, the first completion sees one left and is not ready; the second
            // sees none and is ready. Read and write completions pass false, so only descriptor
            // writes, and init steps that failed to start, can end initialisation.
            ready = initStep && initQueue?.isEmpty() == true
            if (ready) initQueue = null
        }
        operationDone()
        // Called outside the lock, after the next operation has been posted.
        if (ready) gattCallback?.onDeviceReady()
    }

    internal fun isInitialising(): Boolean = synchronized(lock) { initQueue != null }

    companion object {
        /** The Generic Access service every BLE device has; scans for coolers filter on it. */
        @JvmField
        val SERVICE_UUID: UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")

        @JvmField
        val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}

/** The errors [BleManager] reports for the link. */
enum class BleManagerGattError {
    /**
     * Reported when a link fails before it has ever connected.
     */
    GATT_DISABLED,
    /**
     * Reported when connectGatt returns no client.
     */
    GATT_SERVICE_NULL_ERROR,
    GATT_SERVICE_DISCOVERY_FAILED_ERROR,
    /**
     * Reported when a link is lost with a non-success status after it had connected.
     */
    GATT_CHARACTERISTIC_ERROR
}

enum class BleManagerGattCharacteristicError {
    /**
     * Reported when a read or write could not start.
     */
    CHARACTERISTIC_ACCESS_ERROR,
    CHARACTERISTIC_READ_ERROR,
    CHARACTERISTIC_WRITE_ERROR
}

enum class BleManagerGattDescriptorError {
    DESCRIPTOR_READ_ERROR,
    DESCRIPTOR_WRITE_ERROR,
    /**
     * Reported when an enable request could not start, with a null descriptor.
     */
    DESCRIPTOR_NOTIFY_ERROR
}

/**
 * The device side of a [BleManager]: which services the device must have, which notifications to
 * enable, and what to do with each read, write, notification and error.
 */
abstract class BleManagerGattCallback : BluetoothGattCallback() {

    lateinit var manager: BleManager

    /**
     * The requests to run before the device counts as ready. Null or empty means ready at once.
     */
    abstract fun initGatt(gatt: BluetoothGatt): Deque<BleManager.Request>?

    abstract fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean

    open fun onDeviceReady() {}

    abstract fun onDeviceDisconnected(reconnect: Boolean, error: Boolean)

    abstract fun onError(device: BluetoothDevice?, errorCode: BleManagerGattError, status: Int)

    open fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {}

    open fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {}

    open fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor) {}

    open fun onCharacteristicError(device: BluetoothDevice?, errorCode: BleManagerGattCharacteristicError, characteristic: BluetoothGattCharacteristic?) {}

    open fun onDescriptorError(device: BluetoothDevice?, errorCode: BleManagerGattDescriptorError, descriptor: BluetoothGattDescriptor?) {}

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        manager.onLinkStateChange(gatt, status, newState)
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        manager.onServices(gatt, status)
    }

    @Deprecated("Deprecated in Java")
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        // The slot is released before dispatch, so the handler may enqueue the next request.
        manager.onOperationComplete(false)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onCharacteristicRead(gatt, characteristic)
        } else {
            onCharacteristicError(gatt.device, BleManagerGattCharacteristicError.CHARACTERISTIC_READ_ERROR, characteristic)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        manager.onOperationComplete(false)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onCharacteristicWrite(gatt, characteristic)
        } else {
            onCharacteristicError(gatt.device, BleManagerGattCharacteristicError.CHARACTERISTIC_WRITE_ERROR, characteristic)
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        // Read before onOperationComplete, which may clear initQueue.
        val initStep = manager.isInitialising()
        manager.onOperationComplete(initStep)
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onDescriptorError(gatt.device, BleManagerGattDescriptorError.DESCRIPTOR_WRITE_ERROR, descriptor)
        } else if (!initStep) {
            onDescriptorWrite(gatt, descriptor)
        }
    }
}
