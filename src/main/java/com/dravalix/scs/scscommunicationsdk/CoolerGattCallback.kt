/*
 * Turns BLE GATT events for one CoolerImpl into cooler-level actions, working through shared
 * device state: cached characteristics, coolerStatus, state, and the callback and main handlers.
 * On a disconnect it clears the cached characteristics under clientLock, then resumes an
 * interrupted stats download or drops the active request. A successful connect advances the
 * connection manager's queue when this device owns the active attempt and posts onCoolerConnected.
 * Characteristic notifications and GATT errors are routed by device.state and, in
 * STATE_AUTHORISING, by the active request's requestType() to per-type handlers; notifications
 * pass the changed characteristic or true, error paths pass null or false. createSecondaryQueue
 * depends on the cached characteristics, so it yields nothing useful after a disconnect has
 * cleared them.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import timber.log.Timber
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * Manages BLE callbacks from [CoolerImpl]
 */
class CoolerGattCallback(val device: CoolerImpl) : BleRequestCallback(device) {

    /**
     * Clears the cached characteristics and notifies about the disconnect
     * @param error True if disconnect was due to an error, false if a normal operation disconnect
     */
    override fun notifyDeviceDisconnected(error: Boolean) {

        Timber.d("BLE_DISCONNECT: onDeviceDisconnected.  Reconnect: %s.  Error: %s", false, error)
        // Clearing under device.clientLock means other code synchronizing on the same lock never
        // sees a partly cleared set. Afterwards createSecondaryQueue finds every notification
        // characteristic null and returns an empty queue.
        synchronized(device.clientLock) {
            device.mClientConfigCharacteristic = null
            device.mOutputStatusCCharacteristic = null
            device.mCoolerCommandReplyCharacteristic = null
            device.mCoolerCommandSendCharacteristic = null
            device.mOutputStatusACharacteristic = null
            device.mOutputStatusBCharacteristic = null
            device.mPeriodicHeapLogGetDataCharacteristic = null
            device.mPeriodicHeapLogDataCharacteristic = null
            device.mTestModeCharacteristic = null
            device.mSyncCharacteristic = null
            device.mPeriodicHeapLogNotificationCharacteristic = null
            device.mResetCommandCharacteristic = null
            device.mAdminResponseCharacteristic = null
            device.mAuthorisationCharacteristic = null
            device.mAdminCommandCharacteristic = null
        }

        //Check if we were in the middle of a stats download
        val wasReading = device.isCurrentlyReading
        Timber.d("%s checkForIncompleteStatsDownload: CurrentlyReading: %s", device.scsCoolerName, device.isCurrentlyReading)

        // wasReading, captured above, keeps the original value for the critical-error decision at
        // the end, because this branch resets isCurrentlyReading.
        if (device.isCurrentlyReading) {
            //Reset flag
            device.isCurrentlyReading = false
            // An interrupted download goes to resumeDownload with false and coolerStatus is left
            // as is; onCoolerDisconnected is not posted on this path even when error is true.
            StatsDownloadHandler.resumeDownload(device, false)
        } else {
            // Dropping the active request here also makes onCharacteristicChanged ignore later
            // notifications until coolerStatus is set again.
            device.coolerStatus = null
            // onCoolerDisconnected is posted only for error disconnects; a normal disconnect skips
            // it.
            if (error) device.mainHandler.post {
                device.onCoolerDisconnected()
            }
        }

        // True if a download was interrupted, or if a pending cooler error request has
        // testModeRequest TABLET_PUSH_CRITICAL_COOLER_ERROR. A normal disconnect with no download
        // and no pending request gives false. The null check short-circuits, so
        // requirePendingCoolerErrorRequest is called only when a request is pending.
        val sendCriticalError = wasReading || (device.mPendingCoolerErrorRequest != null
                && device.requirePendingCoolerErrorRequest().testModeRequest == TestModeRequest.TABLET_PUSH_CRITICAL_COOLER_ERROR)
        // notifyCoolerDisconnected is posted on every call, whether or not a download resumes.
        device.mainHandler.post { device.notifyCoolerDisconnected(sendCriticalError) }
    }

    /**
     * Called when a GATT client's connection state changes.
     *
     * @param: gatt       GATT client
     * @param: status     Status of the connect or disconnect operation.
     * @param: newState   Returns the new connection state
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        Timber.d(
                "Connection State change. Status: %s new state: %s on thread: %s",
                status, newState, ThreadInfo.describeCurrentThread()
        )

        //If BLE still on
        if (device.bluetoothAdapter?.isEnabled == true) {
            // Only a successful change to STATE_CONNECTED while the adapter is enabled is acted
            // on; failures and disconnects do nothing further in this method.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    with(device.bleConnectionManager) {
                        // The connection manager is advanced only when this device owns the active
                        // attempt id. Clearing its handler drops anything it had pending before
                        // processNext starts the next queued connect.
                        if (device.connectionAttemptId == activeId) {
                            Timber.d("Connection attempt complete")
                            handler.removeCallbacksAndMessages(null)
                            connecting = false
                            processNext() //Issue the next connect request
                        }
                    }

                    //Housekeeping on connect
                    device.callbackHandler.removeCallbacksAndMessages(null)
                    // Dropping device.callbackHandler's pending work and posting onCoolerConnected
                    // happen even when another device owns the active attempt.
                    device.mainHandler.post { device.onCoolerConnected() }
                }
            }
        }
    }

    /**
     * Called when characteristic has been changed. This is called in response to a notification from the cooler
     * @param characteristic Characteristic that has changed
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {

        Timber.d(
                "BluetoothGattCallback.onCharacteristicChanged Characteristic: %s %s",
                characteristic.uuid.toString(), ThreadInfo.describeCurrentThread()
        )

        //Only handled while a request is active
        if (device.coolerStatus != null) {
            // Routing uses both device.state and the active request's type. States other than the
            // three named ones, and request types outside 0 to 12, drop the notification.
            when (device.state) {
                STATE_UNKNOWN, STATE_UNPAIRED -> {
                    //Nothing to handle in these states
                }
                STATE_ADMIN_SUBSCRIBE -> {
                    CoolerAuthorisationHandler.handleAdminSubscribe(device)
                }
                STATE_AUTHORISING -> {
                    // Most branches first clear callbackHandler so work scheduled for the current
                    // request does not run after the reply. Types 0 and 9 also reset
                    // attemptCounter to 0, types 6 and 7 leave the handler untouched, and type 2
                    // does nothing.
                    when (device.coolerStatus?.requestType()) {
                        0 -> {
                            //Reset counter
                            device.attemptCounter.set(0)
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            // Type 0 alone receives the changed characteristic; the matching call
                            // in onGattError passes null.
                            CoolerStateMachine.handleRequestType0(device, characteristic)
                        }
                        1 -> {
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            RequestStateHandler.handleRequestType1(device)
                        }
                        2 -> {
                            //No handling for this request type
                        }
                        3 -> {
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            // The true passed here to the handlers for types 3, 8, 10, 11 and 12
                            // pairs with false in onGattError's calls to the same handlers.
                            RequestHandlers.handleRequestType3(device, true)
                        }
                        5 -> {
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            RequestHandlers.handleRequestType5(device)
                        }
                        4 -> {
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            CoolerActions.handleRequestType4(device)
                        }
                        6 -> RequestHandlers.handleRequestType6(device)
                        7 -> RequestType7Handler.handle(device)
                        8 -> {
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            RequestHandlers.handleRequestType8(device, true)
                        }
                        9 -> {
                            //Reset counter
                            device.attemptCounter.set(0)
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            RequestHandlers.handleRequestType9(device)
                        }
                        10 -> {
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            RequestType10Handler.handle(device, true)
                        }
                        11 -> {
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            RequestHandlers.handleRequestType11(device, true)
                        }
                        12 -> {
                            device.callbackHandler.removeCallbacksAndMessages(null)
                            RequestHandlers.handleRequestType12(device, true)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * The message for each report is a string resource read through device.contextRef, or empty
     * when the context is no longer available.
     */
    override fun onCharacteristicError(errorCode: CharacteristicError, characteristic: BluetoothGattCharacteristic?) {
        Timber.d(
                "onCharacteristicError Characteristic: %s ActiveRequest is null %s. Error: %s Thread: %s",
                characteristic?.uuid.toString(), device.coolerStatus == null, errorCode, Thread.currentThread().name
        )

        when (errorCode) {
            CharacteristicError.ERROR_WRITE_CHARACTERISTIC -> {
                // A write error appends lastErrorStatus as an integer to the message: a status of
                // 133 makes it end in 133. Unlike the property-missing cases, it does not post
                // completion.
                val interpreter: String = device.contextRef.get()?.getString(R.string.scsc_characteristic_write_error) ?: ""

                CoolerActions.reportError(device, SCSException(interpreter + device.lastErrorStatus.toInt()))
            }
            CharacteristicError.ERROR_CHARACTERISTIC_PROPERTY_MISSING -> {
                //Disconnect when a required characteristic property is missing
                val uuid = characteristic?.uuid.toString()
                when {
                    // The comparison ignores case. A missing property on any other characteristic
                    // is logged above but otherwise ignored.
                    uuid.equals("673EBC29-FB79-4FBB-8B86-C3255A12F784", ignoreCase = true) -> {
                        val interpreter: String = device.contextRef.get()?.getString(
                                R.string.scsc_admin_response_characteristic_missing_read_property_error
                        ) ?: ""
                        CoolerActions.reportError(device, SCSException(interpreter, 0))
                        // Each recognised case reports with code 0 and then posts completion with
                        // true.
                        CoolerActions.postCompletion(device, true)
                    }
                    uuid.equals("34D81C0D-A398-4828-B702-8B7F42F5BF96", ignoreCase = true) -> {
                        val interpreter: String = device.contextRef.get()?.getString(
                                R.string.scsc_auth_characteristic_missing_write_property_error
                        ) ?: ""
                        CoolerActions.reportError(device, SCSException(interpreter, 0))
                        CoolerActions.postCompletion(device, true)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Every named descriptor error posts completion with true. Read and write errors first report
     * an SCSException ending in lastErrorStatus, while a null descriptor reports nothing.
     */
    override fun onDescriptorError(errorCode: DescriptorError) {
        when (errorCode) {
            DescriptorError.ERROR_WRITE_DESCRIPTOR -> {
                val interpreter: String = device.contextRef.get()?.getString(R.string.scsc_descriptor_write_error) ?: ""
                CoolerActions.reportError(device, SCSException(interpreter + device.lastErrorStatus.toInt()))
                CoolerActions.postCompletion(device, true)
            }
            DescriptorError.ERROR_READ_DESCRIPTOR -> {
                val interpreter: String = device.contextRef.get()?.getString(R.string.scsc_descriptor_read_error) ?: ""
                CoolerActions.reportError(device, SCSException(interpreter + device.lastErrorStatus.toInt()))
                CoolerActions.postCompletion(device, true)
            }
            DescriptorError.ERROR_DESCRIPTOR_NULL -> {
                CoolerActions.postCompletion(device, true)
            }
            else -> {
            }
        }
    }

    /**
     * Handles GATT errors reported for the connection
     */
    override fun onGattError(errorCode: GattErrorType, gattStatus: Int) {

        Timber.d("BLE_DISCONNECT: CoolerImpl.onError  %s ErrorCode: %s Status: %s", device.scsCoolerName, errorCode, gattStatus)

        when (errorCode) {
            // Runs the disconnect handling, then reports the message with gattStatus appended, so
            // status 8 gives "<text>. Status 8". Returning skips the state routing below.
            GattErrorType.ERROR_CONNECTION_STATE_CHANGE -> {
                CoolerActions.onDeviceDisconnected(device)
                CoolerActions.reportError(
                        device,
                        SCSException(
                                String.format(
                                        "%s. Status %s",
                                        device.contextRef.get()?.getString(R.string.scsc_bluetooth_connection_error) ?: "",
                                        gattStatus
                                ),
                                0
                        )
                )
                return
            }
            // Discovery and null-GATT errors report and then fall through to the state routing, as
            // does any error not listed.
            GattErrorType.ERROR_DISCOVERY_SERVICE -> {
                CoolerActions.reportError(
                        device,
                        SCSException(device.contextRef.get()?.getString(R.string.scsc_bluetooth_service_discovery_failed_error) ?: "", 0)
                )
            }
            GattErrorType.ERROR_GATT_NULL -> {
                CoolerActions.reportError(
                        device,
                        SCSException(device.contextRef.get()?.getString(R.string.scsc_connectGatt_null_error) ?: "", 0)
                )
            }
            // With the adapter off, completion is posted before the report, and the method returns
            // without state routing.
            GattErrorType.ERROR_BLE_ADAPTER_OFF -> {
                CoolerActions.postCompletion(device, true)
                CoolerActions.reportError(
                        device,
                        SCSException(device.contextRef.get()?.getString(R.string.scsc_bluetooth_connection_error) ?: "", 0)
                )
                return
            }
            else -> { //Unknown error
            }
        }

        // Set before the handlers below run; any status other than GATT_SUCCESS stores false.
        device.lastStatusOk = gattStatus == BluetoothGatt.GATT_SUCCESS

        when (device.state) {
            STATE_UNKNOWN, STATE_UNPAIRED -> {
                //Nothing to handle in these states
            }
            STATE_ADMIN_SUBSCRIBE -> {
                CoolerAuthorisationHandler.handleAdminSubscribe(device)
            }
            STATE_AUTHORISING -> {
                // This mirrors onCharacteristicChanged's table but never clears callbackHandler or
                // resets attemptCounter. It passes null for type 0 and false to the handlers that
                // take a flag.
                when (device.coolerStatus?.requestType()) {
                    0 -> {
                        CoolerStateMachine.handleRequestType0(device, null)
                    }
                    1 -> {
                        RequestStateHandler.handleRequestType1(device)
                    }
                    2 -> {
                        //No handling for this request type
                    }
                    3 -> {
                        RequestHandlers.handleRequestType3(device, false)
                    }
                    5 -> RequestHandlers.handleRequestType5(device)
                    4 -> {
                        CoolerActions.handleRequestType4(device)
                    }
                    6 -> RequestHandlers.handleRequestType6(device)
                    7 -> RequestType7Handler.handle(device)
                    8 -> {
                        RequestHandlers.handleRequestType8(device, false)
                    }
                    9 -> {
                        RequestHandlers.handleRequestType9(device)
                    }
                    10 -> {
                        RequestType10Handler.handle(device, false)
                    }
                    11 -> {
                        RequestHandlers.handleRequestType11(device, false)
                    }
                    12 -> {
                        RequestHandlers.handleRequestType12(device, false)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * gatt is not read. The order is A, B, then the heap log notification characteristic, and any
     * not cached are skipped, so only B cached gives a one-element queue.
     */
    override fun createSecondaryQueue(gatt: BluetoothGatt?): ConcurrentLinkedDeque<Request2> {
        val notificationQueue = ConcurrentLinkedDeque<Request2>()
        // Queue the ENABLE_NOTIFICATIONS request for each available characteristic that requires it
        device.mOutputStatusACharacteristic?.let {
            notificationQueue.add(Request2(CharacteristicOperation.ENABLE_NOTIFICATIONS, it))
        }
        device.mOutputStatusBCharacteristic?.let {
            notificationQueue.add(Request2(CharacteristicOperation.ENABLE_NOTIFICATIONS, it))
        }
        device.mPeriodicHeapLogNotificationCharacteristic?.let {
            notificationQueue.add(Request2(CharacteristicOperation.ENABLE_NOTIFICATIONS, it))
        }
        return notificationQueue
    }

    companion object {
        const val DEFAULT_FLAGS: Int = 0
    }
}
