package com.dravalix.scs.scscommunicationsdk

import app.ble.BatchTimestampNotifier
import app.ble.CoolerCallbackTask
import timber.log.Timber

/*
 * ##################################################################################################
 *                                  ### Request Handlers ###
 * ##################################################################################################
 */

internal fun CoolerSession.dispatchRequestState() {
    Timber.i("requestStateHandler %s", this.state)

    when (this.state) {
        RequestState.RequestStateIdle -> { }
        RequestState.RequestStateA -> {
            reportState = ReportState.ReportIdle
            handleAuthorisationState()
        }
        RequestState.RequestStateB -> {
            status = SCSRequestStatus.IN_PROGRESS
            // errorCount selects which request handler to run. The cases cover 0 to 12; any other
            // value, or a null request, does nothing.
            when (request?.errorCount) {

                0 -> {
                    writeBeaconConfiguration(null)
                }

                1 -> {
                    // Collect the registers to read for a store hours request.
                    if (request is SCSReadStoreHoursRequest) {
                        val list = mutableListOf<String>()
                        // The register list is only replaced when the config has store hours.
                        // Otherwise the request keeps whatever registerNames it already had.
                        if (cachedConfig?.storeHours?.isNotEmpty() == true) {
                            cachedConfig?.registers?.get("perishablemode")?.key?.let {
                                list.add(it)
                            }

                            (cachedConfig?.storeHours?.values ?: emptyList()).forEach { beaconEntry ->

                                beaconEntry.firstRegister?.key?.let {
                                    list.add(it)
                                }

                                beaconEntry.secondRegister?.key?.let {
                                    list.add(it)
                                }

                                beaconEntry.thirdRegister?.key?.let {
                                    list.add(it)
                                }

                                beaconEntry.fourthRegister?.key?.let {
                                    list.add(it)
                                }
                            }
                            (request as ReadStoreHoursRequestImpl).registerNames = list
                        }
                    }

                    handleReadParameters()
                }

                2 -> Timber.i("in get capabilities")

                3 -> {
                    (request as WriteParameterRequestImpl).cachedConfig =
                        ConfigVariant.ConfigVariantOne

                    handleWriteParameter(false)
                }

                5 -> {
                    (request as WriteStoreHoursRequestImpl).cachedValue =
                        WriteStoreHoursSubState.StoreHoursIdleState
                    handleWriteStoreHours()
                }

                4 -> {
                    pendingRequestState = ReadBeaconConfigurationState.IdleState
                    handlePendingRequest()
                }

                6 -> {
                    handleReadBeaconConfiguration()
                }

                7 -> {
                    writeDeviceFlags()
                }

                8 -> {
                    (request as WriteCoolerIdRequestImpl).cachedConfig =
                        ConfigVariant.ConfigVariantOne

                    handleWriteCoolerId(false)
                }

                9 -> {
                    handleTrackCoolerIds()
                }

                10 -> {
                    (request as CoolerIdentifiersUpdateRequestImpl).cachedParams =
                        HandleCoolerIdentifiersParamsRequestState.StateDone

                    handleCoolerIdentifiers(false)
                }

                11 -> {
                    handleReadBatchTimestamp()
                }

                12 -> {
                    handleWriteBatchTimestamp()
                }
            }
        }
        RequestState.RequestStateC -> {
            writeAssetRxWithRetries()
        }
    }
}

internal fun CoolerSession.handleWriteParameter(isFinal: Boolean) {
    try {
        if (request is SCSWriteParameterRequest) {
            when ((request as WriteParameterRequestImpl).cachedConfig) {
                ConfigVariant.ConfigVariantOne -> {
                    // Without a loaded config there are no registers to write. The product id or
                    // revision error is reported if it applies, then the request ends.
                    if (cachedConfig == null) {
                        when {
                            productInfo.getProductId() ==
                                    ProductId.PRODUCT_ID_NOT_SUPPORTED -> {
                                reportError(
                                    SCSException(
                                        String.format(
                                            contextRef.get()
                                                ?.getString(R.string.scsc_product_id_not_supported)
                                                ?: "",
                                            productInfo.rawProductId
                                        ),
                                        0
                                    )
                                )
                            }
                            productInfo.getProductRevision() ==
                                    ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED -> {
                                reportError(
                                    SCSException(
                                        String.format(
                                            contextRef.get()
                                                ?.getString(R.string.scsc_product_rev_not_supported)
                                                ?: "",
                                            productInfo.rawProductRev
                                        ),
                                        0
                                    )
                                )
                            }
                        }
                        postCompletion(true)
                        return
                    }

                    // Update state before looking up register or branching.
                    (request as WriteParameterRequestImpl).cachedConfig =
                        ConfigVariant.ConfigVariantThree

                    // Client request.
                    val req: SCSWriteParameterRequest? = request as SCSWriteParameterRequest?
                    val requestedValue = req?.parameterValue

                    // Look up register information from parameter name.
                    val reg: ControllerRegister? = cachedConfig?.registers?.get(req?.parameterName)

                    // An unknown parameter name re-enters in ConfigVariantThree with isFinal
                    // false, which reports the permission error.
                    if (reg == null) {
                        Timber.w("Register null. %s", req?.parameterName)
                        handleWriteParameter(false)
                        return
                    }

                    val map: ControllerRegisterMap? =
                        if (reg.maps.isNotEmpty()) {
                            reg.maps[0]
                        } else {
                            null
                        }

                    // Null map, skip to next parameter.
                    if (map == null) {
                        handleWriteParameter(false)
                        return
                    }

                    // Find the raw value whose name matches the requested value; only enabled
                    // registers are written.
                    var valueFound = false
                    var parameterValueToWrite = 0
                    // A disabled register never matches, so it is treated the same as an unknown
                    // value.
                    if (reg.enabled) {
                        // any() stops at the first entry whose named value equals the requested
                        // numeric value, so parameterValueToWrite is left holding that entry's raw
                        // key; if nothing matches it holds the last key tried, but valueFound
                        // stays false and the write is skipped.
                        valueFound = map.namedValues.any { (key, value) ->
                            parameterValueToWrite = key
                            req?.numericValue == value
                        }
                        req?.parameterType
                    }

                    if (valueFound) {
                        // Write parameter value.
                        val bb =
                            byteArrayOf(
                                parameterValueToWrite.toByte(),
                                (parameterValueToWrite ushr 8).toByte()
                            )
                        Timber.i(
                            "Write param: %s %s %s",
                            reg.key,
                            reg.title,
                            parameterValueToWrite
                        )
                        writeDiagnosticCommand(reg.address, bb)
                        return
                    } else {
                        handleWriteParameter(false)
                        return
                    }
                }
                ConfigVariant.ConfigVariantThree -> {
                    // isFinal is true only when the write has been confirmed. Every other path
                    // into this state is a failure.
                    if (isFinal) {
                        status = SCSRequestStatus.FINISHED_UPDATE_COMPLETE
                        val x = (request as SCSWriteParameterRequest?)?.parameterValue
                    } else {
                        reportError(
                            SCSException(
                                contextRef.get()?.getString(R.string.scsc_write_parameter_permission_error)
                                    ?: "",
                                0
                            )
                        )
                    }
                    val p = (request as SCSWriteParameterRequest).parameterName
                }
                ConfigVariant.ConfigVariantTwo -> { }
            }
        }
    } catch (e: Exception) {
        // Any exception raised while handling the write ends the request and reports a generic
        // write-parameter error.
        postCompletion(true)
        reportError(SCSException(contextRef.get()?.getString(R.string.scsc_write_parameter_error)
            ?: "", 0))
    }
}

internal fun CoolerSession.handleWriteBatchTimestamp() {
    if (request is SCSWriteBatchTimestampRequest) {
        val timestamp = 0L
        val timestampStrAsHex =
            timestamp.toString(16).toByteArray()
        sendCommand(timestampStrAsHex, 151)
    } else {
        postCompletion(true)
    }
}

internal fun CoolerSession.handleWriteCoolerId(isFinal: Boolean) {
    if (request is SCSWriteCoolerIdRequest) {
        when ((request as WriteCoolerIdRequestImpl).cachedConfig) {
            ConfigVariant.ConfigVariantOne -> {
                val identifier: String? = (request as SCSWriteCoolerIdRequest?)?.coolerIdentifier

                // Update state before branching.
                (request as WriteCoolerIdRequestImpl).cachedConfig =
                    ConfigVariant.ConfigVariantThree

                handleWriteCoolerId(false)
            }
            ConfigVariant.ConfigVariantTwo -> {
                // Update state before branching.
                (request as WriteCoolerIdRequestImpl).cachedConfig =
                    ConfigVariant.ConfigVariantThree

                val productInfo = productInfo
                when {
                    productInfo.getProductId() == ProductId.PRODUCT_ID_SCS_BLACK
                            && productInfo.id in 3001 until 3003 -> {
                        handleWriteCoolerId(true)
                    }
                    else -> {
                        // Request database sync.
                        Timber.i("requestDatabaseSync")
                        // Requests a database sync with a two-byte zero payload. The state is
                        // already ConfigVariantThree when the reply comes back.
                        writeDiagnosticCommand(14338, byteArrayOf(0, 0))
                    }
                }
            }
            ConfigVariant.ConfigVariantThree -> {
                if (!isFinal) {
                    reportError(
                        SCSException(
                            contextRef.get()
                                ?.getString(R.string.scsc_write_cooler_id_permission_error) ?: "",
                            0
                        )
                    )
                } else {
                    status = SCSRequestStatus.FINISHED_UPDATE_COMPLETE
                }
                val identifier = (request as SCSWriteCoolerIdRequest).coolerIdentifier
            }
        }
    }
}

internal fun CoolerSession.handleReadBatchTimestamp() {
    if (request is SCSReadBatchTimestampRequest) {
        sendCommand(null, 135)
    } else {
        postCompletion(true)
    }
}

internal fun CoolerSession.handleReadBeaconConfiguration() {
    // Without a characteristic the request is finished and completion is posted. Execution then
    // continues into the state dispatch below.
    if (gattCharacteristic == null) {
        // Cannot read the beacon configuration, unlock.
        status = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
        postCompletion(false)
    }

    when ((request as ReadBeaconConfigurationRequestImpl).cachedResult) {

        ReadBeaconConfigurationState.ReadBeaconStateA -> {
            // Firmware below 16 leaves the state unchanged and sends nothing.
            if (productInfo.firmwareVersion >= 16) {
                when {
                    // The OEM serial, MAC and beacon-name reads (B, D, E) are only done on
                    // firmware 20 or later for non-Click products. Otherwise the sequence starts
                    // directly at the beacon config read (C).
                    productInfo.getProductId() != ProductId.PRODUCT_ID_CLICK
                            && productInfo.firmwareVersion >= 20 -> {
                        (request as ReadBeaconConfigurationRequestImpl).cachedResult =
                            ReadBeaconConfigurationState.ReadBeaconStateB

                        sendCommand(null, 67)
                    }
                    else -> {
                        (request as ReadBeaconConfigurationRequestImpl).cachedResult =
                            ReadBeaconConfigurationState.ReadBeaconStateC
                        sendCommand(null, 64)
                    }
                }
            }
        }

        ReadBeaconConfigurationState.ReadBeaconStateB -> {
            val oemSerialBytes: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            oemSerial =
                oemSerialBytes?.let { bytes -> toHexStringRange(1, bytes, 10) }

            // ~ Advance to next state.
            (request as ReadBeaconConfigurationRequestImpl).cachedResult =
                ReadBeaconConfigurationState.ReadBeaconStateD
            sendCommand(null, 68)
        }

        ReadBeaconConfigurationState.ReadBeaconStateD -> {
            val oemMacBytes: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            oemMac = oemMacBytes?.let { bytes -> toHexStringRange(1, bytes, 6) }

            // ~ Advance to next state.
            (request as ReadBeaconConfigurationRequestImpl).cachedResult =
                ReadBeaconConfigurationState.ReadBeaconStateE
            sendCommand(null, 69)
        }

        ReadBeaconConfigurationState.ReadBeaconStateE -> {

            val beaconNamesBytes: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            beaconNames = beaconNamesBytes?.let { bytes ->
                val beaconNamesStr = String(bytes, 1, 16)
                // Drop anything other than printable ascii chars from the string.
                (beaconNamesStr.replace("[^\\x20-\\x7E]".toRegex(), ""))
            }

            // ~ Advance to next state.
            (request as ReadBeaconConfigurationRequestImpl).cachedResult =
                ReadBeaconConfigurationState.ReadBeaconStateC
            sendCommand(null, 64)
        }

        ReadBeaconConfigurationState.ReadBeaconStateC -> {

            val beaconConfig1: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            beaconConfig1?.let { config ->
                // Pull the beacon config apart.
                beaconConfig = config
                // Multi-byte fields in the beacon config are little-endian 16-bit values at fixed
                // offsets. Byte 3 holds the single-byte output preference.
                advertisingIntervalA = readUInt16LE(beaconConfig, 1)
                outputPreferredA = beaconConfig[3]
                standbyTimerA = readUInt16LE(beaconConfig, 5)
                wakeupTimeA = readUInt16LE(beaconConfig, 7)
            }

            cachedConfig?.let {
                // The low-power rate at offset 9 is only decoded when the config declares that
                // parameter. It reads beaconConfig, which is the last config that was stored.
                if (it.beaconParameters?.containsKey("lowPowerAdvertisingRate") == true) {
                    advertisingIntervalB = readUInt16LE(beaconConfig, 9)
                }
            }

            // ~ Advance to next state.
            (request as ReadBeaconConfigurationRequestImpl).cachedResult =
                ReadBeaconConfigurationState.ReadBeaconStateF
            sendCommand(null, 65)
        }

        ReadBeaconConfigurationState.ReadBeaconStateF -> {
            val beaconSuppressionBytes: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            beaconSuppressionString =
                beaconSuppressionBytes?.let { bytes -> toHexStringRange(1, bytes, 16) }

            // ~ Advance to next state.
            (request as ReadBeaconConfigurationRequestImpl).cachedResult =
                ReadBeaconConfigurationState.ReadBeaconStateG
            sendCommand(null, 66)
        }

        ReadBeaconConfigurationState.ReadBeaconStateG -> {
            val beaconFlagsBytes: ByteArray? = gattCharacteristic?.let { characteristic -> getDecryptedValue(characteristic) }

            beaconFlagsBytes?.let { bytes ->
                beaconFlags = (bytes[1].toInt() and 0xFF shl 8) + (bytes[2].toInt() and 0xFF)
                beaconSuppressionDuration = (bytes[3].toInt() and 0xFF shl 8) + (bytes[4].toInt() and 0xFF)
            }

            postCoolerProgress(
                SCSCoolerEventTypes.GOT_BEACON_INFO_SUCCESS,
                contextRef.get()?.getString(R.string.scsc_got_beacon_info_success) ?: "",
                19,
                0,
                0
            )

            handler.post(CoolerCallbackTask(this, 5))
            (request as ReadBeaconConfigurationRequestImpl).cachedResult = ReadBeaconConfigurationState.ReadBeaconStateDone

            // Continue with a pending beacon or device flags write, otherwise finish.
            if (currentBeaconConfigJson != null && beaconConfigRequest.mode == CoolerBlePbapMode.Pending) {
                writeBeaconConfiguration(null)
            } else if (currentDeviceFlagsJson != null
                && deviceFlagsRequest.state == DeviceFlagsState.Pending) {
                writeDeviceFlags()
            } else {
                status = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
                postCompletion(false)
            }
            return
        }

        else -> { }
    }
}

internal fun CoolerSession.handleTrackCoolerIds() {
    // Reads proceed in this order: OEM serial (A to D), bottler asset number (C), cooler model (B
    // to F). Each state is set before the asynchronous read, so the read result re-enters at the
    // matching handler. A missing characteristic at any step jumps to StateE.
    when ((request as TrackCoolerIdsRequestImpl).cachedResponse) {
        CoolerIdentifiersResponseState.StateA -> {
            if (mSCSAssetTrackOemSerialNumberCharacteristic != null) {
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateD
                // Read OEM serial
                Timber.i(
                    "OEM_char_in: %s %s",
                    mSCSAssetTrackOemSerialNumberCharacteristic?.uuid.toString(),
                    Thread.currentThread().name
                )
                readCharacteristic(mSCSAssetTrackOemSerialNumberCharacteristic, requiresAuthentication = true, delayMillis = 10)
            } else {
                Timber.i("readCoolerIdsStateHandler BeginDataCollection: mSCSAssetTrackOemSerialNumberCharacteristic is null")
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateE
                handleTrackCoolerIds()
            }
        }
        CoolerIdentifiersResponseState.StateD -> {
            val _mSCSAssetTrackOemSerialNumberCharacteristic = mSCSAssetTrackOemSerialNumberCharacteristic
            if (_mSCSAssetTrackOemSerialNumberCharacteristic != null) {
                Timber.i(
                    "OEM_char_out: %s %s", _mSCSAssetTrackOemSerialNumberCharacteristic.uuid.toString(),
                    Thread.currentThread().name
                )

                oemSerialString = _mSCSAssetTrackOemSerialNumberCharacteristic.value.bytesToAsciiString()

                // Read the bottler asset number next.
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateC
                readCharacteristic(
                    mSCSAssetTrackBottlerAssetNumberCharacteristic,
                    requiresAuthentication = true,
                    delayMillis = 0
                )
            } else {
                Timber.i("readCoolerIdsStateHandler ReadScsOemSerial: mSCSAssetTrackOemSerialNumberCharacteristic is null")
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateE
                handleTrackCoolerIds()
            }
        }
        CoolerIdentifiersResponseState.StateC -> {
            val _mSCSAssetTrackBottlerAssetNumberCharacteristic = mSCSAssetTrackBottlerAssetNumberCharacteristic
            if (_mSCSAssetTrackBottlerAssetNumberCharacteristic != null) {

                val updateContext = this as CoolerUpdateContext
                // The provided asset number is used only when both the provided id and the
                // provided number are non-empty.
                if (updateContext.providedAssetId != "" && updateContext.providedAssetNumber != "") {
                    // Use the asset number that was provided instead of the one read.
                    this.assetNumberString = updateContext.providedAssetNumber
                } else {
                    // Read bottler asset number, applying coercion.
                    this.assetNumberString = getAssetNumberOrDefault(
                        assetNumber = _mSCSAssetTrackBottlerAssetNumberCharacteristic.value.bytesToAsciiString()
                    )
                }

                // State machine: Imply next state.
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateB
                // Recurse.
                handleTrackCoolerIds()
            } else {
                Timber.i("readCoolerIdsStateHandler ReadScsBottlerAsset: mSCSAssetTrackBottlerAssetNumberCharacteristic is null")
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateE
                handleTrackCoolerIds()
            }
        }
        CoolerIdentifiersResponseState.StateB -> {
            if (mSCSAssetTrackCoolerModelCharacteristic != null) {
                // Read cooler model
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateF
                readCharacteristic(
                    mSCSAssetTrackCoolerModelCharacteristic,
                    requiresAuthentication = true,
                    delayMillis = 0
                )
            } else {
                Timber.i("readCoolerIdsStateHandler ReadScsCoolerModel: mSCSAssetTrackCoolerModelCharacteristic is null")
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateE
                handleTrackCoolerIds()
            }
        }
        CoolerIdentifiersResponseState.StateF -> {
            val _mSCSAssetTrackCoolerModelCharacteristic = mSCSAssetTrackCoolerModelCharacteristic
            if (_mSCSAssetTrackCoolerModelCharacteristic != null) {
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateE
                coolerModelString = _mSCSAssetTrackCoolerModelCharacteristic.value.bytesToAsciiString()
                handleTrackCoolerIds()
            } else {
                Timber.i("readCoolerIdsStateHandler HandleCoolerModel: mSCSAssetTrackCoolerModelCharacteristic is null")
                (request as TrackCoolerIdsRequestImpl).cachedResponse =
                    CoolerIdentifiersResponseState.StateE
                handleTrackCoolerIds()
            }
        }
        CoolerIdentifiersResponseState.StateE -> {
            // The request finishes as an update even when some identifiers could not be read.
            status = SCSRequestStatus.FINISHED_UPDATE_COMPLETE
            postCompletion(false)
            handler.post(CoolerCallbackTask(this, 4))
        }
    }
}

internal fun CoolerUpdateContext.completeReadBatchTimestamp(success: Boolean) {
    var decoded: Long? = null
    if (success) {
        val characteristic = gattCharacteristic
        if (characteristic != null) {
            try {
                val bytes = characteristic.value
                // Form string from range.
                val batchTimeStr = String(bytes, 1, 11)
                val parsed = batchTimeStr.toLongOrNull(radix = 16)
                // Plausibility check: the timestamp must lie in the past.
                if (parsed != null && parsed < System.currentTimeMillis()) {
                    decoded = parsed
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
    // Notify UI.
    if (callback != null && callback is SCSReadBatchTimestampCallback) {
        handler.post(
            BatchTimestampNotifier(
                (callback as SCSReadBatchTimestampCallback),
                decoded
            )
        )
    }
    // Finish.
    status = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
    postCompletion(false)
}

internal fun CoolerUpdateContext.completeWriteBatchTimestamp(success: Boolean) {
    // Notify UI.
    if (callback != null && callback is SCSWriteBatchTimestampCallback) {
        handler.post(
            BatchTimestampNotifier(
                (callback as SCSWriteBatchTimestampCallback),
                success
            )
        )
    }
    status = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
    postCompletion(false)
}

internal fun CoolerSession.handleWriteStoreHours() {
    when ((request as WriteStoreHoursRequestImpl).cachedValue) {
        WriteStoreHoursSubState.StoreHoursIdleState -> {
            if (cachedConfig == null) {
                when {
                    productInfo.getProductId() ==
                            ProductId.PRODUCT_ID_NOT_SUPPORTED -> {
                        this.reportError(
                            SCSException(
                                String.format(
                                    contextRef.get()
                                        ?.getString(R.string.scsc_product_id_not_supported)
                                        ?: "",
                                    productInfo.rawProductId
                                ),
                                0
                            )
                        )
                    }
                    productInfo.getProductRevision() ==
                            ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED -> {
                        reportError(
                            SCSException(String.format(
                                contextRef.get()?.getString(R.string.scsc_product_rev_not_supported)
                                    ?: "",
                                productInfo.rawProductRev
                            ),
                            0
                        ))
                    }
                }
                postCompletion(true)
                return
            }

            // Reset the queue of pending register writes.
            (request as WriteStoreHoursRequestImpl).cachedValue = WriteStoreHoursSubState.StoreHoursWriteState
            storeHoursWriteQueue.clear()
            val storeHoursRequest = request as SCSWriteStoreHoursRequest?
            (request as WriteStoreHoursRequestImpl).cachedValue = WriteStoreHoursSubState.StoreHoursWriteState
            handleWriteStoreHours()
        }
        WriteStoreHoursSubState.StoreHoursWriteState -> {
            (request as WriteStoreHoursRequestImpl).cachedValue = WriteStoreHoursSubState.StoreHoursStepTwo
            val entry = storeHoursWriteQueue.poll()
            // An empty queue, whether nothing was enqueued or every entry has been written, ends
            // the request through StoreHoursDone.
            if (entry == null) {
                (request as WriteStoreHoursRequestImpl).cachedValue = WriteStoreHoursSubState.StoreHoursDone
                handleWriteStoreHours()
                return
            }

            // Write the store hours value to the BLE cooler device.
            val reg: ControllerRegister? = cachedConfig?.registers?.get(entry.first)
            // Uses the same two-byte, low-byte-first encoding as a parameter write. For example,
            // 300 (0x012C) is sent as {0x2C, 0x01}.
            val bb = byteArrayOf(
                entry.second.toByte(),
                (entry.second ushr 8).toByte()
            )
            // If the queue entry names a register missing from the config, no command is sent. The
            // state has already moved on, and nothing in this branch re-enters the handler.
            reg?.let {
                writeDiagnosticCommand(it.address, bb)
            }
        }
        WriteStoreHoursSubState.StoreHoursStepTwo -> {
            (request as WriteStoreHoursRequestImpl).cachedValue = WriteStoreHoursSubState.StoreHoursWriteState
            handleWriteStoreHours()
        }
        WriteStoreHoursSubState.StoreHoursDone -> {
            status = SCSRequestStatus.FINISHED_UPDATE_COMPLETE
            // The completion callback task is posted only when a callback is set. postCompletion
            // runs either way.
            callback?.let {
                handler.post(CoolerCallbackTask(this, 6))
            }
            postCompletion(false)
        }
    }
}
