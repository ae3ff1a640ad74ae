/*
 * Extension functions on CoolerSession that drive its Bluetooth LE traffic. They build
 * read-request and command frames, write them to the asset-tracking or diagnostic characteristic,
 * and move the session through retries, reconnects and disconnects. Outgoing values pass through
 * setCharacteristicValue and incoming ones through getDecryptedValue, which apply AES only when
 * securityLevel is 3. Progress, error and completion reports are posted to mainHandler as task
 * objects while the session's lock is held. Retries and connection timeouts run on handler, which
 * disconnectClose and onDeviceDisconnected clear. nextRequest starts at most one queued request at
 * a time and sends it through the connection manager when the session is not connected.
 */
@file:JvmName("CoolerBleUtilsKt")

package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import com.melretia.vhlite.services.RetryTask
import app.ble.CoolerCallbackTask
import app.ble.CoolerNotifyTask
import app.ble.ErrorReportTask
import app.ble.ProgressReportTask
import app.ble.StatCallbackNotifier
import timber.log.Timber

/**
 * Moves a command through two states. From DisconnectedState it switches to ScanningState. From
 * ScanningState it marks the request as finished executing. Any other state does nothing.
 */
internal fun CoolerSession.advanceRequest() {
        if (commandStatus == DisconnectedState.INSTANCE) {
            commandStatus = ScanningState.INSTANCE
            val request = activeRequest as SCSCommandRequest
            if (pendingCommands.size > 0) {
                Timber.d("cancelled %s", (pendingCommands[0] as SCSCoolerCommand).command)
                Timber.d("enqueuing requests for:%s", request.command)
            }
            if (responseCharacteristic != null) {
                mainHandler.post(CoolerCallbackTask(this, 2))
                // The recursive call now sees ScanningState, so a single call that starts
                // disconnected with a response characteristic both posts the callback and marks
                // the request finished.
                advanceRequest()
                return
            }
        } else if (commandStatus == ScanningState.INSTANCE) {
            requestStatus = SCSRequestStatus.FINISHED_COMMAND_EXECUTION
            Timber.d("finishCommand for: %s", (activeRequest as SCSCommandRequest).command)
        }
    }

 /**
  * Sends a read request for length bytes at address to the asset-tracking characteristic, then
  * schedules a RetryTask. Nothing happens unless the session is connected and the adapter is
  * enabled. skipConnectionCheck false marks a first attempt and resets the per-address counter.
  * true marks a retry and increments both counters.
  */
 internal fun CoolerSession.writeAssetRxWithRetries(address: Int, length: Int, skipConnectionCheck: Boolean) {
        if (!connected || bluetoothAdapter == null || bluetoothAdapter?.isEnabled != true) {
            return
        }
        var str = ""
        val message: String?
        var buffer: ByteArray
        if (!skipConnectionCheck) {
            retryCounter.set(0)
        } else {
            retryCounter.incrementAndGet()
            totalRetryCounter.incrementAndGet()
            val retriesMessage = contextRef.get()?.getString(
                R.string.scsc_write_charateristic_retries_message
            ) ?: ""
            Timber.w("%s %s: %s Total: %s", retriesMessage, address, retryCounter, totalRetryCounter)
            // The per-address limit is checked first, so its message wins when both limits are
            // exceeded. The counter goes 1, 2, 3 over three retries, so the third retry fails.
            // totalRetryCounter is never reset here, so it stops the fifty-first retry across all
            // addresses.
            message = if (retryCounter.get() > 2) {
                (contextRef.get()?.getString(
                    R.string.scsc_too_many_retires_reading_address_error
                ) ?: "") + address
            } else if (totalRetryCounter.get() > 50) {
                contextRef.get()?.getString(
                    R.string.scsc_too_many_write_rx_characteristic_retries_error
                ) ?: ""
            }
            else null

            if (message != null) {
                reportError(SCSException(message, 0))
                postCompletion(true)
                return
            }
        }
        waitingForResponse = false
        // The short 4-byte form is used unless extended init is required and more than 16 bytes
        // are asked for. For example, address 0x1234 with length 8 gives [3, 0x34, 0x12, 8].
        if (!extendedInitRequired || length <= 16) {
            // read request: opcode, 16-bit address, length
            buffer = ByteArray(4)
            buffer[0] = 3
            buffer[1] = (address and 0xFF).toByte()
            buffer[2] = (address shr 8 and 0xFF).toByte()
            buffer[3] = length.toByte()
            // Address bits 16 and 17 go into the low two bits of the length byte, so only lengths
            // up to 63 fit. For example, address 0x21234 with length 8 gives (8 shl 2) + 2 = 34.
            if (versionInfo().getProtocolVersion() >= ProtocolConstants.PROTOCOL_VERSION_18_18BIT_ADDRESSING) {
                // newer protocols pack two more address bits into the length byte
                buffer[3] = ((length shl 2) + (address shr 16 and 3)).toByte()
            }
            // A failed set is reported, but the method still goes on to write and schedule the
            // retry.
            if (!setCharacteristicValue(assetRxCharacteristic, buffer)) {
                contextRef.get()?.getString(
                    R.string.scsc_set_rx_characteristic_error
                )?.let { str = it }
                reportError(SCSException(str, 0))
            }
        } else {
            // extended read request: opcode, 32-bit start address, 32-bit end address
            buffer = ByteArray(11)
            buffer[0] = 1
            buffer[1] = (address and 0xFF).toByte()
            buffer[2] = (address shr 8 and 0xFF).toByte()
            buffer[3] = (address shr 16 and 0xFF).toByte()
            buffer[4] = (address shr 24 and 0xFF).toByte()
            // The end address is address + length, little-endian. For example, address 0x1000 with
            // length 32 gives start bytes 00 10 00 00 and end bytes 20 10 00 00.
            buffer[5] = ((address + length) and 0xFF).toByte()
            buffer[6] = ((address + length shr 8) and 0xFF).toByte()
            buffer[7] = ((address + length shr 16) and 0xFF).toByte()
            buffer[8] = ((address + length shr 24) and 0xFF).toByte()
            buffer[9] = 12
            buffer[10] = 0
            if (!setCharacteristicValue(assetRxCharacteristic, buffer)) {
                contextRef.get()?.getString(
                    R.string.scsc_set_rx_characteristic_error
                )?.let { str = it }
                reportError(SCSException(str, 0))
            }
        }
        if (assetRxCharacteristic != null) {
            val bluetoothGattCharacteristic: BluetoothGattCharacteristic? =
                assetRxCharacteristic
            if (bluetoothGattCharacteristic != null) {
                submitWrite(bluetoothGattCharacteristic, false, 2)
            }
            // The retry runs on handler after 500 ms. disconnectClose and onDeviceDisconnected
            // clear handler, which drops a pending retry.
            handler.postDelayed(
                RetryTask(
                    address,
                    this,
                    length
                ), 500L
            )
            return
        }
        // Without the characteristic no read can happen, so the request completes as finished.
        Timber.d("mSCSAssetTrackRxCharacteristic is null")
        postCompletion(true)
    }

/**
 * Writes a diagnostic frame: opcode 6, the 16-bit little-endian address, a data length byte, then
 * the data. For example, address 0x0102 with data [0xAA, 0xBB] gives [6, 2, 1, 2, 0xAA, 0xBB]. The
 * length byte keeps only the low 8 bits of data.size.
 */
internal fun CoolerSession.writeDiagnosticCommand(address: Int, data: ByteArray) {
        if (!connected || bluetoothAdapter == null) {
            return
        }
        if (bluetoothAdapter?.isEnabled != true) {
            return
        }
        val send = ByteArray(data.size + 4)
        send[0] = 6
        send[1] = (address and 0xFF).toByte()
        send[2] = (address shr 8 and 0xFF).toByte()
        send[3] = data.size.toByte()
        for (i in data.indices) {
            send[i + 4] = data[i]
        }
        val characteristic = BleInterface.Diagnostic
        if (!connected || bluetoothAdapter == null) {
            return
        }
        if (bluetoothAdapter?.isEnabled != true) {
            return
        }
        // characteristic is always Diagnostic here, so this picks diagnosticCharacteristic.
        val characteristic2: BluetoothGattCharacteristic? = when (characteristic) {
            BleInterface.Diagnostic -> diagnosticCharacteristic
            BleInterface.AssetTrack -> assetRxCharacteristic
        }
        Timber.e(
            "writeRxCharacteristic: $characteristic, ${BinaryUtils.toHexString(send)}"
        )
        waitingForResponse = false
        val errorStr = contextRef.get()?.getString(
            R.string.scsc_set_diagnostic_rx_characteristic_write_value_error
        ) ?: ""
        // setCharacteristicValue already returns false for a null characteristic. The check below
        // gives submitWrite its non-null type.
        if (!setCharacteristicValue(characteristic2, send)) {
            reportError(SCSException(errorStr, 0))
            return
        }
        if (characteristic2 == null) {
            reportError(SCSException(errorStr, 0))
        } else {
            // Unlike writeAssetRxWithRetries, the write is posted to mainHandler rather than
            // submitted on the calling thread.
            mainHandler.post { submitWrite(characteristic2, true, 0) }
        }
    }

/**
 * Reports progress with the event number and error count both set to zero.
 */
fun CoolerSession.postCoolerEvent(coolerEventType: SCSCoolerEventTypes, logLine: String, totalEvents: Int) {
        postCoolerProgress(coolerEventType, logLine, totalEvents, 0, 0)
    }

internal fun CoolerSession.postCoolerProgress(
    coolerEventType: SCSCoolerEventTypes,
    logLine: String,
    totalEvents: Int,
    eventNumber: Int,
    errorEventCount: Int
) {
        // Each report is posted to mainHandler while the session's lock is held, so reports from
        // different threads are queued one at a time.
        synchronized(this) {
            Timber.d("%s %s progress: %s", name(), logLine, Integer.valueOf(totalEvents))
            mainHandler.post(
                ProgressReportTask(
                    this,
                    coolerEventType,
                    logLine,
                    totalEvents,
                    eventNumber,
                    errorEventCount
                )
            )
        }
    }

internal fun CoolerSession.reportError(scsException: SCSException) {
        synchronized(this) {
            // The JVM lets a thread re-enter its own lock, so the nested synchronized in
            // postErrorWithElapsed does not block.
            postErrorWithElapsed(scsException, 0)
        }
    }

internal fun CoolerSession.postErrorWithElapsed(exception: SCSException, totalEvents: Int) {
        synchronized(this) {
            // Time since the current request started. For example, a start time of 1000 read at
            // 4500 reports 3500 ms.
            val elapsedMillis = System.currentTimeMillis() - requestStartTime
            Timber.e("%s %s", name(), exception.message)
            mainHandler.post(ErrorReportTask(this, exception, totalEvents, elapsedMillis))
        }
    }

  /**
   * Posts a CoolerNotifyTask carrying finished. Failure paths in this file pass true.
   */
  internal fun CoolerSession.postCompletion(finished: Boolean) {
        synchronized(this) {
            mainHandler.post(CoolerNotifyTask(this, finished))
        }
    }
/**
 * Reports that there is no new data. It bundles the session's current events and statistics, sets
 * FINISHED_NO_NEW_DATA_TO_DOWNLOAD, and posts the snapshot. finished is only logged.
 */
internal fun CoolerSession.finishWithoutNewData(
        finished: Boolean,
        printMsg: String?,
        debugMsg: String?
    ) {
        versionInfo()
        val summary = CoolerEventsSnapshot(
            name(),
            bottlerAssetName,
            statistics,
            events,
            pendingCoolerEvents,
            lastUpdate,
            printMsg,
            debugMsg
        )
        requestStatus = SCSRequestStatus.FINISHED_NO_NEW_DATA_TO_DOWNLOAD
        mainHandler.post(StatCallbackNotifier(this, summary, 1))
        Timber.d("noNewEventsOrStatistics for: %s finished: %s", name(), finished)
        // Completion is posted only when no cooler events are pending.
        if (pendingCoolerEvents.isEmpty()) {
            postCompletion(false)
        }
    }


   /**
    * Returns false for a null characteristic. Otherwise it returns whether enqueue accepted the
    * READ request.
    */
   internal fun CoolerSession.readCharacteristic(characteristic: BluetoothGattCharacteristic?, useCoroutine: Boolean, priority: Int): Boolean {
        if (characteristic == null) {
            return false
        }
        return enqueue(BleManager.Request(CharacteristicOperation.READ, characteristic))
    }

     /**
      * At securityLevel 3 the data is encrypted before the characteristic is checked. A null
      * encryption result, a null characteristic or any exception gives false. Otherwise it returns
      * setValue's result.
      */
     internal fun CoolerSession.setCharacteristicValue(char: BluetoothGattCharacteristic?, data: ByteArray): Boolean {
        var finalData = data
        try {
            if (securityLevel == 3) {
                finalData = CryptoHelper.encryptAes(data) ?: return false
            }
            if (char != null) {
                return char.setValue(finalData)
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Returns null when the characteristic has no value or decryption throws. At any securityLevel
     * other than 3 it returns the raw value.
     */
    internal fun CoolerSession.getDecryptedValue(characteristic: BluetoothGattCharacteristic): ByteArray? {
        val value = characteristic.value ?: return null
        if (securityLevel != 3) {
            return value
        }
        try {
            val keySpec = SecretKeySpec(CryptoHelper.key, "AES")
            val ivSpec = IvParameterSpec(CryptoHelper.iv)
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            // only the first block is encrypted
            val ivBuf = ByteArray(16)
            // Values shorter than 16 bytes are zero-padded, so a 10-byte value decrypts to 16
            // bytes and all 16 are returned.
            for (i in 0 until 16) {
                if (i < value.size) {
                    ivBuf[i] = value[i]
                }
            }
            val decrypted1 = cipher.doFinal(ivBuf)

            if (value.size <= 16) {
                return decrypted1
            }
            // Only bytes 0 to 15 are replaced. For example, a 20-byte value returns 16 decrypted
            // bytes followed by the original bytes 16 to 19.
            val combined = ByteArray(value.size)
            for (i in value.indices) {
                if (i < 16) {
                    combined[i] = decrypted1[i]
                } else {
                    combined[i] = value[i]
                }
            }
            return combined

        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * Looks up a string resource by name in the app's own package. It returns "" when the context
     * is gone or getString yields null.
     */
    internal fun CoolerSession.getStringResourceByName(aString: String): String {
        val packageName = contextRef.get()?.packageName
        val resId = contextRef.get()?.resources?.getIdentifier(aString, "string", packageName)
        if (resId != null) {
            val res = contextRef.get()?.getString(resId)
            if (res != null) {
                return res
            }
        }
        return ""
    }

    /**
     * Sends a 4-byte read request [3, low address, high address, length] to the diagnostic
     * characteristic. Unlike writeAssetRxWithRetries, it has no 18-bit address packing, no
     * extended form and no retry.
     */
    fun readRxCharacteristic(address: Int, session: CoolerSession, length: Int) {
        if (!session.connected) {
            return
        }
        if (session.bluetoothAdapter?.isEnabled != true) {
            return
        }
        var buffer = ByteArray(4)
        buffer[0] = 3
        buffer[1] = (address and 0xFF).toByte()
        buffer[2] = (address shr 8 and 0xFF).toByte()
        buffer[3] = length.toByte()

        val characteristic = BleInterface.Diagnostic
        if (!session.connected || session.bluetoothAdapter == null) {
            return
        }
        if (session.bluetoothAdapter?.isEnabled != true) {
            return
        }
        val characteristic2: BluetoothGattCharacteristic? =
            when (characteristic) {
                BleInterface.Diagnostic -> session.diagnosticCharacteristic
                BleInterface.AssetTrack -> session.assetRxCharacteristic
            }
        Timber.e("readRxCharacteristic: $characteristic, ${BinaryUtils.toHexString(buffer)}")
        var str = ""
        // The error message follows the interface, so that a failed set or write names the right
        // characteristic.
        val errorRes = when (characteristic) {
            BleInterface.Diagnostic -> {
                R.string.scsc_set_diagnostic_rx_characteristic_value_error
            }
            BleInterface.AssetTrack -> {
                R.string.scsc_set_rx_characteristic_error
            }
        }

        session.waitingForResponse = false
        if (!session.setCharacteristicValue(
                characteristic2,
                buffer
            )
        ) {
            str = session.contextRef.get()?.getString(errorRes) ?: ""
            session.reportError(SCSException(str, 0))
        }

        // The write is posted to mainHandler. A missing characteristic, or submitWrite returning
        // false, is reported as an error from there.
        session.mainHandler.post {
            if (characteristic2 == null || !session.submitWrite(characteristic2, true, 0)) {
                session.reportError(SCSException(session.contextRef.get()?.getString(errorRes) ?: "", 0))
            }
        }

    }


internal fun CoolerSession.buildStatusSnapshot(): CoolerInfoImpl {
        // older protocols report the alarm in the legacy slot
        var alarm = (-1).toByte()
        var legacyAlarm = alarmByte
        // From this protocol version, the alarm code goes in the alarm slot and the legacy slot is
        // zero. Older versions put the code in the legacy slot and -1 in the alarm slot.
        if (versionInfo().getProtocolVersion() >= ProtocolConstants.PROTOCOL_VERSION_13_STATUS_IS_ALARM_CODE) {
            alarm = alarmByte
            legacyAlarm = 0
        }
        // The name always comes from alarmByte whatever the protocol, and unlisted codes count as
        // no alarm. The resource looked up is the name plus "_STATUS" in lowercase; for example,
        // code 1 gives scsc_door_status.
        val alarmName = when (alarmByte.toInt()) {
            8 -> "scsc_PRODUCT_OOR_BELOW"
            9 -> "scsc_PRODUCT_OOR_ABOVE"
            0 -> "scsc_NO_ALARM"
            1 -> "scsc_DOOR"
            2 -> "scsc_OVERVOLTAGE"
            3 -> "scsc_UNDERVOLTAGE"
            14 -> "scsc_CONDENSOR_OVERTEMP"
            15 -> "scsc_CONDENSOR_TOO_MANY_OVERTEMP"
            16 -> "scsc_OPEN_CIRCUIT"
            17 -> "scsc_NTCFAIL"
            18 -> "scsc_OVERCURRENT"
            19 -> "scsc_REFRIGERATION_FAILURE"
            20 -> "scsc_RETURNAIR_UNDERTEMP"
            21 -> "scsc_COMPRESSOR_EXCESSIVE_STARTS"
            22 -> "scsc_S1_OVERCURRENT"
            23 -> "scsc_S2_OVERCURRENT"
            24 -> "scsc_HS_NO_COMM"
            25 -> "scsc_HS_UPDATE_FAIL"
            26 -> "scsc_HS_HW_ERROR"
            27 -> "scsc_ALARM_OTHER_SENSOR_FAIL"
            28 -> "scsc_ALARM_REFRIGERATION_FAILURE_NDT"
            29 -> "scsc_ALARM_EXCESSIVE_OVER_PRESSURE"
            30 -> "scsc_ALARM_TOO_MANY_SHORT_DEFROST"
            31 -> "scsc_ALARM_COMPRESSOR_STALL"
            else -> "scsc_NO_ALARM"
        }
        // In CoolerInfoImpl's order: address, average ambient temperature, name, rssi, ...
        return CoolerInfoImpl(macAddress, averageAmbientTemperature, name(), scannedRssi, legacyAlarm.toInt(), alarm.toInt(), lastUpdate,
            connectedAtMillis, eventTimestamp, versionInfo().firmwareVersion, otaCodeRevision,
            highSideCodeRevision, versionInfo().getProtocolVersion(), getSerialText(),
            bottlerAssetName, modelName, doorSensorPort,
            motionSensorPort, totalOperatingHours, totalTimeSpentOutsideVoltageRange, totalVoltageSurgeEvents,
            totalCompressorStarts, totalCompressorRunHours, averageCompressorOutletTemperature, totalDoorOpenings,
            versionInfo().productIdVal, versionInfo().productRevValue, hardwareId,
            temperature, getStringResourceByName((alarmName + "_STATUS").lowercase(Locale.ROOT)),
            temperatureUnit ?: "C"
        )
    }

     /**
      * A blank asset number is replaced only when allowMissingAssetNumber is set. For example, the
      * name "Cooler-ABC123" becomes "noassetnumber-Cooler-ABC". Otherwise the input comes back
      * unchanged, even when blank.
      */
     internal fun CoolerSession.getAssetNumberOrDefault(assetNumber: String): String {
        if (allowMissingAssetNumber && assetNumber.isBlank()) {
            return String.format("noassetnumber-%s", name().take(10))
        }
        return assetNumber
    }

    internal fun  CoolerSession.disconnectClose() {
        synchronized(this) {
            Timber.d("BLE_DISCONNECT: %s disconnectClose called", name())

            // Clearing handler drops pending RetryTask and connection-timeout callbacks before the
            // link is torn down.
            handler.removeCallbacksAndMessages(null)

            gattState = IdleState.INSTANCE
            operationCount = 0

            connectFuture?.cancel(true)

            servicesFuture?.cancel(true)

            if (gatt != null) {
                isDisconnectAttempted = true
                disconnectLink()
            }

            // The flag may have been set by an earlier call, so this only logs when no disconnect
            // was ever attempted.
            if (!isDisconnectAttempted) {
                Timber.d("BLE_DISCONNECT: didn't try to disconnect %s after all", name())
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && receiverRegistered) {
                // The flag is cleared before unregistering, so a second call does not unregister
                // the receiver again.
                receiverRegistered = false
                val applicationContext = contextRef.get()?.applicationContext
                if (applicationContext != null) {
                    applicationContext.unregisterReceiver(bluetoothBroadcastReceiver)
                }
            }
        }
    }

    internal fun CoolerSession.sendExtendedInit(): Boolean {
        // Sends nothing and returns false when bit 0 of featureFlags is set, firmware is below
        // 1570, or both config ids are zero.
        if ((featureFlags and 1) != 0 || versionInfo().firmwareVersion < 1570 || (secondaryConfigId == 0 && primaryConfigId == 0)) {
            return false
        }
        currentStep = ExtendedInitStep
        // Bit 0 of beaconConfig[1] is set first, so bytes 1 to 4 sent as command 72 include it.
        // beaconConfig needs at least five entries.
        beaconConfig[1] = (beaconConfig[1].toInt() or 1).toByte()
        sendCommand(
            byteArrayOf(
                beaconConfig[1], beaconConfig[2], beaconConfig[3], beaconConfig[4],
                (-127).toByte(), 1.toByte(), (-127).toByte(), 1.toByte()
            ),
            72
        )
        return true
    }

    internal fun CoolerSession.onDeviceDisconnected() {
            Timber.d("DEVICE_STATE_DISCONNECTED: %s scsRequestStatus: %s", name(), requestStatus)
            // Only a disconnect while connecting or in progress leads to a retry or a give-up. In
            // any other status it is only logged.
            if (requestStatus == SCSRequestStatus.FAILED_TO_CONNECT || requestStatus == SCSRequestStatus.IN_PROGRESS) {
                connectionRetryCount.incrementAndGet()
                Timber.d("DEVICE_STATE_DISCONNECTED: %s ConnectionRetryCount: %s", name(), connectionRetryCount)
                // The attempt is dropped once the count exceeds the limit. With
                // maxConnectionRetries 3, the fourth disconnect gives up.
                if (connectionRetryCount.get() > maxConnectionRetries) {
                    val connectionQueue = (this as CoolerImpl).bleConnectionManager
                    // The connection manager moves on only if this session holds its active slot.
                    // This keeps a stale session from cutting short another device's attempt.
                    if (connectionId == connectionQueue.activeId) {
                        Timber.d("Connection attempt complete")
                        connectionQueue.handler.removeCallbacksAndMessages(null)
                        connectionQueue.connecting = false
                        connectionQueue.processNext()
                    }
                    requestStatus = SCSRequestStatus.FAILED_TO_CONNECT
                    postCompletion(true)
                    return
                }

                connected = false
                connectionStage = 0
                // Old callbacks are cleared before the 19 s timeout is posted, since clearing
                // afterwards would remove the timeout too. The reconnect itself runs 500 ms later
                // on mainHandler.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(connectionTimeoutRunnable, 19000L)
                mainHandler.postDelayed(reconnectRunnable, 500L)
            }
        }

    internal fun CoolerSession.nextRequest() {
        synchronized(this) {
            Timber.i("Calling nextRequest. " + name() + "  activeRequest null: %s,  coolerRequestQueue: %s", activeRequest == null, requestQueue.size)
            // At most one request is active. awaitingConnection also blocks new requests while a
            // connection is pending.
            if (activeRequest == null && !awaitingConnection) {
                val poll = requestQueue.poll()
                if (poll != null) {
                    // The request's hash leaves queuedRequestHashes as the request leaves the
                    // queue.
                    queuedRequestHashes.remove(poll.hashCode())
                    activeRequest = poll
                    if (connected) {
                        executeRequest(poll)
                    } else {
                        // The flag stops later calls from starting another request until it is
                        // cleared. The manager's pending queue then carries this request to the
                        // connection attempt.
                        awaitingConnection = true
                        val connectionQueue = (this as CoolerImpl).bleConnectionManager
                        val callbackPair = RequestCallbackPair(this, poll)
                        Timber.i("Callback class %s", callbackPair.toString())
                        val pendingQueue = connectionQueue.pendingQueue
                        pendingQueue.add(callbackPair)
                        Timber.i("Connection queue count: %s", pendingQueue.size)
                        connectionQueue.processNext()
                    }
                }
            }
        }
    }

    internal fun CoolerSession.onOemCharacteristic() {
        // The step is set before the read is queued.
        currentStep = OemReadStep
        Timber.d("OEM_char_in: %s %s", oemCharacteristic?.uuid.toString(), Thread.currentThread().name)
        readCharacteristic(oemCharacteristic, true, 10)
    }
