package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import java.util.Deque
import java.util.LinkedList
import java.util.Locale
import java.util.UUID

/**
 * **CoolerImplBleGattCallback**
 *
 * This class  handles the asynchronous callbacks of the Android Bluetooth stack. All these callbacks are triggered when
 * the Android Bluetooth stack completes a function (such as writing a characteristic) or reports
 * the success or failure of an asynchronous function (such as discovering services) or returns data from a
 * characteristic.
 *
 * Most of these callbacks call the handler for the [CoolerImpl] [CoolerImpl.currentRequest]
 * finite state machine.
 *
 * @property coolerImpl ([CoolerImpl]): A reference to the calling cooler implementation
 * @constructor
 * Create the callback with a reference to a cooler to implementation
 */
internal class CoolerImplBleGattCallback(private val coolerImpl: CoolerImpl) : BleManagerGattCallback() {

    /**
     * Init gatt
     * Set up the notifications for the characteristics that were found.
     * @param gatt BluetoothGatt
     * @return Deque<Request>?
     */
    override fun initGatt(gatt: BluetoothGatt): Deque<BleManager.Request>? {

        // The queue's order is the order the notification requests run: status, then MSCS notify,
        // then data. A characteristic that was not found leaves no entry, so the queue may come
        // back empty.
        val requests: Deque<BleManager.Request> = LinkedList()

        coolerImpl.statusCharacteristic?.let {
            requests.add(BleManager.Request.newEnableNotificationsRequest(it))
        }

        coolerImpl.notifyCharacteristic?.let {
            requests.add(BleManager.Request.newEnableNotificationsRequest(it))
        }


        coolerImpl.dataCharacteristic?.let {
            requests.add(BleManager.Request.newEnableNotificationsRequest((it)))
        }

        // Return a queue of requests
        return requests
    }

    /**
     * Is required service supported
     *
     * Looks up the required services and their characteristics, reporting an error if a service is missing.
     * @param gatt BluetoothGatt
     * @return Boolean
     */

    @Synchronized
    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {

        // The lookups run in a fixed order: asset track service, then config service, then auth
        // service. The first one missing reports error code 4 and stops, so fields for the later
        // services keep whatever values they held before this call.
        coolerImpl.adminService =
            coolerImpl.getBluetoothService("6D90C7B0-A704-455F-92D1-9889ECAF636A")

        if (coolerImpl.adminService == null) {
            coolerImpl.reportError(
                SCSException(
                    4,
                    coolerImpl.contextRef.get()!!.getString(R.string.scsc_admin_service_not_found_error)
                )
            )
            return false
        }

        // Check for the config service
        coolerImpl.configService =
            coolerImpl.getBluetoothService("E523405A-8273-407D-A8AB-F1BF20F45B19")
        if (coolerImpl.configService == null) {
            coolerImpl.reportError(
                SCSException(
                    4,
                    coolerImpl.contextRef.get()!!.getString(R.string.scsc_diagostic_service_not_found_error)
                )
            )
            return false
        }

        // Get the characteristics for the asset track service [command / response]
        coolerImpl.requestCharacteristic = coolerImpl.adminService!!.getCharacteristic(
            (UUID.fromString("34D81C0D-A398-4828-B702-8B7F42F5BF96"))
        )
        // getCharacteristic gives null when the service lacks that UUID. These fields may stay
        // null even when true is returned, and readers such as initGatt must check for null.
        coolerImpl.responseCharacteristic = coolerImpl.adminService!!.getCharacteristic(
            UUID.fromString("673EBC29-FB79-4FBB-8B86-C3255A12F784")
        )

        // Get the characteristics for the asset track service [tx, rx, scs status]
        coolerImpl.assetTrackService =
            coolerImpl.getBluetoothService("1DECA38D-DC21-484E-83F2-E90866AC40B1")
        if (coolerImpl.assetTrackService == null) {
            coolerImpl.reportError(
                SCSException(
                    4,
                    coolerImpl.contextRef.get()!!.getString(R.string.scsc_asset_track_service_not_found_error)
                )
            )
            return false
        }

        // The Tx, Rx, status, notify, OEM serial, bottler asset and cooler model characteristics
        // all come from mscsAuthService, even though the comment above calls them asset track
        // characteristics.
        coolerImpl.assetTxCharacteristic =
            coolerImpl.assetTrackService!!.getCharacteristic(
                UUID.fromString(
                    "D224EEED-BB11-416D-B587-01D0DBEE198B"
                )
            )
        coolerImpl.assetRxCharacteristic = coolerImpl.assetTrackService!!.getCharacteristic(
            UUID.fromString(
                "0D3DE66C-9B66-4D21-B2CF-9D4ABB18E60D"
            )
        )
        // statusCharacteristic and mscsNotifyCharacteristic, which initGatt subscribes to, differ
        // only in the first hex digit of their UUIDs. Keep them distinct when editing.
        coolerImpl.statusCharacteristic = coolerImpl.assetTrackService!!.getCharacteristic(
            (UUID.fromString("EFDD2460-6E34-4BC6-A262-32F0D30E8D65"))
        )
        coolerImpl.notifyCharacteristic = coolerImpl.assetTrackService!!.getCharacteristic(
            (UUID.fromString("FFDD2460-6E34-4BC6-A262-32F0D30E8D65"))
        )
        coolerImpl.oemSerialCharacteristic = coolerImpl.assetTrackService!!.getCharacteristic(
            (UUID.fromString("864580BA-C669-4B97-B4BA-B729B7A30FA3"))
        )
        coolerImpl.bottlerAssetCharacteristic = coolerImpl.assetTrackService!!.getCharacteristic(
            (UUID.fromString("23201DEA-C8DA-44C6-B170-136A597901E2"))
        )
        coolerImpl.coolerModelCharacteristic = coolerImpl.assetTrackService!!.getCharacteristic(
            (UUID.fromString("D8EB11C3-92C3-4195-9DC0-FEE7ED5FA16B"))
        )

        // Configuration service characteristics
        coolerImpl.diagnosticCharacteristic = coolerImpl.configService!!.getCharacteristic(
            UUID.fromString(
                "71D86C61-FFCA-4A47-A6CD-B79650E6DCB3"
            )
        )
        coolerImpl.dataCharacteristic = coolerImpl.configService!!.getCharacteristic(
            UUID.fromString(
                "DCD9889F-C7A7-4344-8EDC-C968F8E13EF0"
            )
        )

        // A true result only means all three services exist. It does not mean every characteristic
        // was found.
        return true
    }

    /**
     * On characteristic changed
     * For changed characteristic event
     * @param gatt BluetoothGatt
     * @param characteristic BluetoothGattCharacteristic
     */
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {

        // A notification counts as a successful GATT operation even when no request is active, so
        // the flag is set before the null check below.
        coolerImpl.lastOpSucceeded = true
        coolerImpl.gattCharacteristic = characteristic

        // Nothing to do without a current request
        if (coolerImpl.activeRequest == null) {
            return
        }

        // Only the AUTHORISE and WRITE_CHARACTERISTIC states react to notifications. Every other
        // state ignores them.
        when (coolerImpl.requestState) {
            RequestStateMachineStates.AUTHORISE -> {
                CoolerAuthorisationHandler.handleAuthorisationState(coolerImpl)
            }
            RequestStateMachineStates.BEGIN_DATA_COLLECTION -> {
                // Dispatch on the state machine of the current request
                when (coolerImpl.activeRequest?.requestType) {
                    // stateMachine values 0 and 9 also reset consecutiveRetries, because a
                    // notification proves the cooler answered. Value 2 has no branch, so
                    // notifications are dropped for it.
                    0 -> {
                        coolerImpl.consecutiveRetries.set(0)
                        // Pending callbacks are cancelled before each handler runs, so a queued
                        // timeout or retry cannot fire after the cooler has already answered.
                        coolerImpl.cancelPendingCallbacks()
                        coolerImpl.trackStateHandler(characteristic)
                    }
                    1 -> {
                        coolerImpl.cancelPendingCallbacks()
                        coolerImpl.processReadState()
                    }
                    3 -> {
                        coolerImpl.cancelPendingCallbacks()
                        // Passing true here, unlike the read path, tells the handler that the
                        // progress came from a notification or a write rather than a read.
                        coolerImpl.handleWriteParameter(true)
                    }
                    5 -> {
                        coolerImpl.cancelPendingCallbacks()
                        coolerImpl.handleWriteStoreHours()
                    }
                    4 -> {
                        coolerImpl.cancelPendingCallbacks()
                        coolerImpl.advanceRequest()
                    }
                    6 -> {
                        // Values 6 and 7 do not cancel pending callbacks, unlike the other
                        // branches. Keep this difference in mind when merging branches.
                        coolerImpl.handleReadBeaconConfiguration()
                    }
                    7 -> {
                        CoolerRequestFinisher.processBeaconState(coolerImpl)
                    }
                    8 -> {
                        coolerImpl.cancelPendingCallbacks()
                        coolerImpl.handleWriteCoolerId(true)
                    }
                    9 -> {
                        coolerImpl.consecutiveRetries.set(0)
                        coolerImpl.cancelPendingCallbacks()
                        coolerImpl.handleTrackCoolerIds()
                    }
                    10 -> {
                        coolerImpl.cancelPendingCallbacks()
                        IdentifiersUpdateHandler.handle(coolerImpl, true)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * On characteristic error
     * Called if there has been an error reading or writing from a characteristic. Could indicate the
     * loss of a connection to the cooler while data is in-flight.
     * @param device BluetoothDevice?
     * @param errorCode BleManagerGattCharacteristicError
     * @param characteristic BluetoothGattCharacteristic?
     */
    override fun onCharacteristicError(
        device: BluetoothDevice?,
        errorCode: BleManagerGattCharacteristicError,
        characteristic: BluetoothGattCharacteristic?
    ) {
        // A null characteristic gives the text "null" here, because toString is called on a
        // nullable value.
        val characteristicUuid = characteristic?.uuid.toString()

        // Filter the error
        val request = coolerImpl.activeRequest
        val threadName = Thread.currentThread().name

        // Only access and write errors are acted on. Every other characteristic error code is
        // ignored.
        when (errorCode) {
            // BleManagerGattCharacteristicError.CHARACTERISTIC_ACCESS_ERROR
            BleManagerGattCharacteristicError.CHARACTERISTIC_ACCESS_ERROR -> {
                // UUID.toString() is lower case, the UUIDs below are upper case
                when ((characteristic?.uuid ?: "").toString().uppercase(Locale.ROOT)) {
                    "673EBC29-FB79-4FBB-8B86-C3255A12F784" -> {
                        val error =
                            coolerImpl.contextRef.get()!!
                                .getString(R.string.scsc_admin_response_characteristic_missing_read_property_error)
                        coolerImpl.reportError(
                            SCSException(
                                21,
                                error
                            )
                        )
                        // A missing read or write property on the auth characteristics cannot be
                        // recovered within this session, so after error 21 the connection is
                        // handed to handleConnection(true).
                        coolerImpl.postCompletion(true)
                    }
                    "34D81C0D-A398-4828-B702-8B7F42F5BF96" -> {
                        val error =
                            coolerImpl.contextRef.get()!!
                                .getString(R.string.scsc_auth_characteristic_missing_write_property_error)
                        coolerImpl.reportError(
                            SCSException(
                                21,
                                error
                            )
                        )
                        coolerImpl.postCompletion(true)
                    }
                    else -> {}
                }
            }
            // BleManagerGattCharacteristicError.CHARACTERISTIC_WRITE_ERROR
            BleManagerGattCharacteristicError.CHARACTERISTIC_WRITE_ERROR -> {
                // The current cooler status byte is appended to the message. Write errors report
                // code 8 but do not end the connection.
                val error =
                    coolerImpl.contextRef.get()!!
                        .getString(R.string.scsc_characteristic_write_error) +
                            coolerImpl.statusCode
                coolerImpl.reportError(
                    SCSException(
                        8,
                        error
                    )
                )
            }
            else -> {
                // Other
            }
        }
    }

    /**
     * On characteristic read
     * Executed when a characteristic is read by the Android Bluetooth stack. Depending on the current
     * [CoolerImpl] state and the current [CoolerImpl.currentRequest] state machine, different operations may be performed.
     *
     * @param gatt BluetoothGatt
     * @param characteristic BluetoothGattCharacteristic
     */
    public override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {

        // Read completions drive the same dispatch as notifications, but without cancelling
        // callbacks or resetting retries. The write-style handlers get false here.
        coolerImpl.lastOpSucceeded = true
        coolerImpl.gattCharacteristic = characteristic

        when (coolerImpl.requestState) {
            RequestStateMachineStates.AUTHORISE -> {
                CoolerAuthorisationHandler.handleAuthorisationState(coolerImpl)
            }
            RequestStateMachineStates.BEGIN_DATA_COLLECTION -> {
                when (coolerImpl.activeRequest?.requestType) {
                    0 -> {
                        coolerImpl.trackStateHandler(characteristic)
                    }
                    1 -> {
                        coolerImpl.processReadState()
                    }
                    3 -> {
                        coolerImpl.handleWriteParameter(false)
                    }
                    5 -> {
                        coolerImpl.handleWriteStoreHours()
                    }
                    4 -> {
                        coolerImpl.advanceRequest()
                    }
                    6 -> {
                        coolerImpl.handleReadBeaconConfiguration()
                    }
                    7 -> {
                        CoolerRequestFinisher.processBeaconState(coolerImpl)
                    }
                    8 -> {
                        coolerImpl.handleWriteCoolerId(false)
                    }
                    9 -> {
                        coolerImpl.handleTrackCoolerIds()
                    }
                    10 -> {
                        IdentifiersUpdateHandler.handle(coolerImpl, false)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * On characteristic write
     * Called when a characteristic write has been completed. Only acts while a write is pending.
     * @param gatt BluetoothGatt
     * @param characteristic BluetoothGattCharacteristic
     */
    public override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {

        // Write completions that arrive while no write is pending are ignored entirely, and the
        // success flag is not set for them.
        if (coolerImpl.writePending) {
            coolerImpl.writePending = false
            coolerImpl.lastOpSucceeded = true
            // Unlike onCharacteristicRead, a missing current request stops the dispatch here, even
            // in AUTHORISE.
            coolerImpl.activeRequest ?: return
            when (coolerImpl.requestState) {
                RequestStateMachineStates.AUTHORISE -> {
                    CoolerAuthorisationHandler.handleAuthorisationState(coolerImpl)
                }
                RequestStateMachineStates.BEGIN_DATA_COLLECTION -> {
                    when (coolerImpl.activeRequest?.requestType) {
                        0 -> {
                            coolerImpl.trackStateHandler(characteristic)
                        }
                        1 -> {
                            coolerImpl.processReadState()
                        }
                        3 -> {
                            coolerImpl.handleWriteParameter(true)
                        }
                        5 -> {
                            coolerImpl.handleWriteStoreHours()
                        }
                        // For stateMachine 4 the command state advances on the notification or
                        // read that follows, not on the write acknowledgement.
                        4 -> {
                            // Do nothing here
                        }
                        6 -> {
                            coolerImpl.handleReadBeaconConfiguration()
                        }
                        7 -> {
                            CoolerRequestFinisher.processBeaconState(coolerImpl)
                        }
                        8 -> {
                            coolerImpl.handleWriteCoolerId(true)
                        }
                        9 -> {
                            coolerImpl.handleTrackCoolerIds()
                        }
                        10 -> {
                            IdentifiersUpdateHandler.handle(coolerImpl, true)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Runnable which is posted when the connection state changes to connected
     * @property callback
     * @constructor Create empty Runnable on connected
     */
    inner class onConnectedTask(val callback: BluetoothGattCallback?) : Runnable {
        /**
         * This runs on callbackHandler, not on the Bluetooth binder thread. Its only effect is to
         * store the outcome of connect in connectionSuccess.
         */
        override fun run() {
            coolerImpl.connect(object : Callback {
                override fun run(connectionSuccess: Boolean) {
                    coolerImpl.connectionSuccess = connectionSuccess
                }
            })
        }
    }

    /**
     * On connection state change
     * Handles the connection state changing to connected while the adapter is enabled
     * @param gatt BluetoothGatt
     * @param status Int
     * @param newState Int
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {

        // The base class handles the state change first. The code below only adds the
        // connected-path work.
        super.onConnectionStateChange(gatt, status, newState)

        ThreadInfo.describeCurrentThread()

        // Only when the adapter is present and enabled
        if (coolerImpl.bluetoothAdapter != null && coolerImpl.bluetoothAdapter!!.isEnabled) {
            // Disconnects and failed statuses are not handled here. They reach
            // onDeviceDisconnected or onError instead.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // The connection manager is told the attempt finished before stale callbacks are
                // cancelled and the connect task is posted.
                coolerImpl.bleConnectionManager.notifyConnectionAttemptComplete(coolerImpl.connectionId)

                coolerImpl.cancelPendingCallbacks()

                // Handle the connection on the callback handler
                coolerImpl.callbackHandler.post(onConnectedTask(this))
            }
        }
    }

    /**
     * Runnable which is posted when the device disconnects with an error
     * @property callback BluetoothGattCallback?
     * @constructor Create empty Runnable on disconnected
     */
    inner class onDisconnectedTask(val callback: BluetoothGattCallback?) : Runnable {
        /**
         * This task is posted only after an error disconnect with no completed download, and it
         * starts a new connect attempt.
         */
        override fun run() {
            coolerImpl.connect(object : Callback {
                override fun run(connectionSuccess: Boolean) {
                    coolerImpl.connectionSuccess = connectionSuccess
                }
            })
        }
    }

    /**
     * On descriptor error
     * @param device BluetoothDevice?
     * @param errorCode BleManagerGattDescriptorError
     * @param descriptor BluetoothGattDescriptor?
     */
    override fun onDescriptorError(
        device: BluetoothDevice?,
        errorCode: BleManagerGattDescriptorError,
        descriptor: BluetoothGattDescriptor?
    ) {
        // Read and write descriptor errors report codes 18 and 19 with the status byte appended.
        // Notify errors skip reporting and go straight to handleConnection(true).
        when (errorCode) {
            BleManagerGattDescriptorError.DESCRIPTOR_READ_ERROR -> {
                val error =
                    coolerImpl.contextRef.get()!!
                        .getString(R.string.scsc_descriptor_read_error) +
                            coolerImpl.statusCode
                coolerImpl.reportError(
                    SCSException(
                        18,
                        error
                    )
                )
                coolerImpl.postCompletion(true)
            }
            BleManagerGattDescriptorError.DESCRIPTOR_WRITE_ERROR -> {
                val error =
                    coolerImpl.contextRef.get()!!
                        .getString(R.string.scsc_descriptor_write_error) +
                            coolerImpl.statusCode
                coolerImpl.reportError(
                    SCSException(
                        19,
                        error
                    )
                )
                coolerImpl.postCompletion(true)
            }
            BleManagerGattDescriptorError.DESCRIPTOR_NOTIFY_ERROR -> coolerImpl.postCompletion(
                true
            )
            else -> {}
        }
    }

    /**
     * On descriptor write
     * Called when a descriptor write has been completed - this usually happens when the state machine
     * attempted to enable notifications on a characteristic.
     * @param gatt BluetoothGatt
     * @param descriptor BluetoothGattDescriptor
     */
    public override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor) {
        // A descriptor write, which usually finishes a notification enable, advances the current
        // state machine the same way a read does. trackStateHandler gets null because no
        // characteristic value is involved.
        val request = coolerImpl.activeRequest
        when (coolerImpl.requestState) {
            RequestStateMachineStates.AUTHORISE -> {
                CoolerAuthorisationHandler.handleAuthorisationState(coolerImpl)
            }
            RequestStateMachineStates.BEGIN_DATA_COLLECTION -> {
                when (request?.requestType) {
                    0 -> {
                        coolerImpl.trackStateHandler(null)
                    }
                    1 -> {
                        coolerImpl.processReadState()
                    }
                    3 -> {
                        coolerImpl.handleWriteParameter(false)
                    }
                    5 -> {
                        coolerImpl.handleWriteStoreHours()
                    }
                    4 -> {
                        coolerImpl.advanceRequest()
                    }
                    6 -> {
                        coolerImpl.handleReadBeaconConfiguration()
                    }
                    7 -> {
                        CoolerRequestFinisher.processBeaconState(coolerImpl)
                    }
                    8 -> {
                        coolerImpl.handleWriteCoolerId(false)
                    }
                    9 -> {
                        coolerImpl.handleTrackCoolerIds()
                    }
                    10 -> {
                        IdentifiersUpdateHandler.handle(coolerImpl, false)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * On device disconnected
     * Clears the services and characteristics. Unless reconnecting, either starts decoding the downloaded
     * data or drops the current request.
     * @param reconnect Boolean
     * @param error Boolean
     */
    override fun onDeviceDisconnected(reconnect: Boolean, error: Boolean) {

        // The references are cleared under addressLock so that code holding the same lock never
        // sees a mix of old and cleared handles.
        synchronized(coolerImpl.addressLock) {

            // Clear all the gatt characteristics
            coolerImpl.requestCharacteristic = null
            coolerImpl.responseCharacteristic = null

            coolerImpl.assetTxCharacteristic = null
            coolerImpl.assetRxCharacteristic = null

            coolerImpl.statusCharacteristic = null
            coolerImpl.notifyCharacteristic = null

            coolerImpl.oemSerialCharacteristic = null
            coolerImpl.bottlerAssetCharacteristic = null
            coolerImpl.coolerModelCharacteristic = null
            coolerImpl.diagnosticCharacteristic = null
            coolerImpl.dataCharacteristic = null

            // Clear all the services
            coolerImpl.assetTrackService = null
            coolerImpl.adminService = null
            coolerImpl.configService = null
        }

        // Not reconnecting
        if (!reconnect) {
            // scsCoolerName() is called before the download flag is checked, whatever the outcome.
            coolerImpl.name()
            val fullDownloadComplete: Boolean = coolerImpl.dataDownloaded
            // A finished download is decoded offline, and the current request is left in place. If
            // the download did not finish, the request is dropped, and only an error disconnect
            // posts a reconnect.
            if (fullDownloadComplete) {

                // Reset the download flag
                coolerImpl.dataDownloaded =
                    false

                // A download has completed, start the offline processing
                coolerImpl.startDecoder(false)
            } else {
                coolerImpl.activeRequest = null

                if (error) {
                    coolerImpl.callbackHandler.post(onDisconnectedTask(this))
                }
            }
        }

        // Notify disconnected
        coolerImpl.notifyDeviceDisconnected()
    }

    /**
     * On device ready
     *
     * All services and characteristics were discovered and can be now written/read, so start
     * authorizing.
     *
     */
    override fun onDeviceReady() {
        // The timestamp is taken after the base class marks the device ready. It is shifted by
        // timeOffset so that it follows the cooler's clock offset and not raw device time.
        super.onDeviceReady()

        // Record the time the download was started
        coolerImpl.eventTimestamp =
            System.currentTimeMillis() - coolerImpl.timeOffset

        // Always authorize afresh
        coolerImpl.requestState = RequestStateMachineStates.AUTHORISE
        coolerImpl.dispatchRequestState()
    }

    /**
     * On error
     * This is called when the Android Bluetooth stack describes an error while establishing a connection to
     * the cooler.
     *
     * @param device BluetoothDevice?
     * @param errorCode BleManagerGattError
     * @param status Int
     */
    override fun onError(
        device: BluetoothDevice?,
        errorCode: BleManagerGattError,
        status: Int
    ) {

        @Suppress("UNUSED_VARIABLE") val coolerName = coolerImpl.scsCoolerName
        when (errorCode) {
            // GATT_DISABLED and GATT_CHARACTERISTIC_ERROR hand off the connection, report code 30
            // and return early, so they never reach the state-machine dispatch below.
            BleManagerGattError.GATT_DISABLED -> {
                coolerImpl.postCompletion(true)
                val error = String.format(
                    "%s. Status %s",
                    coolerImpl.contextRef.get()!!
                        .getString(R.string.scsc_bluetooth_connection_error),
                    status
                )
                coolerImpl.reportError(
                    SCSException(30, error)
                )
                return
            }
            // Errors 2 and 3 are reported without handling the connection, and the code then falls
            // through to drive the current state with the failure status.
            BleManagerGattError.GATT_SERVICE_NULL_ERROR -> {
                // Service is null
                val error =
                    coolerImpl.contextRef.get()!!.getString(R.string.scsc_connectGatt_null_error)
                coolerImpl.reportError(
                    SCSException(
                        2,
                        error
                    )
                )
            }
            BleManagerGattError.GATT_SERVICE_DISCOVERY_FAILED_ERROR -> {
                // Service discovery failed
                val error =
                    coolerImpl.contextRef.get()!!
                        .getString(R.string.scsc_bluetooth_service_discovery_failed_error)
                coolerImpl.reportError(
                    SCSException(
                        3,
                        error
                    )
                )
            }
            BleManagerGattError.GATT_CHARACTERISTIC_ERROR -> {
                // Connection error
                coolerImpl.postCompletion(true)
                val error =
                    coolerImpl.contextRef.get()!!
                        .getString(R.string.scsc_bluetooth_connection_error)
                coolerImpl.reportError(
                    SCSException(30, error)
                )
                return
            }

            else -> {}
        }

        // Set up the status
        coolerImpl.lastOpSucceeded = (status == BluetoothGatt.GATT_SUCCESS)

        // Handle the current state
        when (coolerImpl.requestState) {
            RequestStateMachineStates.AUTHORISE -> {
                CoolerAuthorisationHandler.handleAuthorisationState(coolerImpl)
            }
            RequestStateMachineStates.BEGIN_DATA_COLLECTION -> {
                when (coolerImpl.activeRequest?.requestType) {
                    0 -> {
                        // The error path uses the same argument choices as a descriptor write:
                        // null for trackStateHandler and false for the write handlers.
                        coolerImpl.trackStateHandler(null)
                    }
                    1 -> {
                        coolerImpl.processReadState()
                    }
                    3 -> {
                        coolerImpl.handleWriteParameter(false)
                    }
                    5 -> {
                        coolerImpl.handleWriteStoreHours()
                    }
                    4 -> {
                        coolerImpl.advanceRequest()
                    }
                    6 -> {
                        coolerImpl.handleReadBeaconConfiguration()
                    }
                    7 -> {
                        CoolerRequestFinisher.processBeaconState(coolerImpl)
                    }
                    8 -> {
                        coolerImpl.handleWriteCoolerId(false)
                    }
                    9 -> {
                        coolerImpl.handleTrackCoolerIds()
                    }
                    10 -> {
                        IdentifiersUpdateHandler.handle(coolerImpl, false)
                    }
                }
            }
            else -> {}
        }
    }
}
