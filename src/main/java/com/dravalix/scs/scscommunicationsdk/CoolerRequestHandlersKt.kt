/*
 * Runs a cooler session's request state machine. dispatchRequestState reads requestState and, once
 * data collection begins, picks a handler by the active request's requestType. Each handler is a
 * step function. It keeps its progress in a state field on the active request (cachedConfig,
 * requestState or cachedResponse), issues at most one device read, write or command, and returns
 * or calls itself for the next step. Decoded values are stored in session fields such as
 * oemSerial, beaconConfig and assetNumberString. Finished paths set requestStatus, call
 * postCompletion and often post a callback to handler, while failures go through reportError. Each
 * state field is set before its command is sent, because the next call reads that field to know
 * which reply it is handling.
 */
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
    Timber.i("requestStateHandler %s", this.requestState)

    // DISCONNECTED does nothing. AUTHORISE resets the report state and hands over to
    // authorisation. CONNECTING writes rxAddress and rxLength through writeAssetRxWithRetries.
    when (this.requestState) {
        RequestStateMachineStates.DISCONNECTED -> { }
        RequestStateMachineStates.AUTHORISE -> {
            // reportState is reset to ReportVariantOne before the authorisation handler runs, so
            // authorisation always starts from that report state.
            reportState = ReportVariantOne.instance
            CoolerAuthorisationHandler.handleAuthorisationState(this)
        }
        RequestStateMachineStates.BEGIN_DATA_COLLECTION -> {
            // requestStatus is IN_PROGRESS before any handler runs. Handlers later replace it with
            // a FINISHED_ status when they complete.
            requestStatus = SCSRequestStatus.IN_PROGRESS
            // requestType selects which request handler to run. The cases cover 0 to 12; any other
            // value, or a null request, does nothing.
            when (activeRequest?.requestType) {

                0 -> {
                    // requestType 0 runs trackStateHandler with a null argument.
                    trackStateHandler(null)
                }

                1 -> {
                    // Collect the registers to read for a store hours request.
                    if (activeRequest is SCSReadStoreHoursRequest) {
                        // Names are collected in order: the perishablemode key first, then each
                        // store-hours entry's first to fourth dependency keys. Null dependencies
                        // and null keys are skipped, and duplicates across entries are kept. For
                        // example, one entry with only its first and fourth dependencies set gives
                        // three names.
                        val list = mutableListOf<String>()
                        // Names are set only when the definition has store hours. Otherwise
                        // registerNames is left untouched, and processReadState still runs below.
                        if (controllerDefinition?.storeHours?.isNotEmpty() == true) {
                            controllerDefinition?.registers?.get("perishablemode")?.key?.let {
                                list.add(it)
                            }

                            (controllerDefinition?.storeHours?.values ?: emptyList()).forEach { beaconEntry ->

                                beaconEntry.firstDependency?.key?.let {
                                    list.add(it)
                                }

                                beaconEntry.secondDependency?.key?.let {
                                    list.add(it)
                                }

                                beaconEntry.thirdDependency?.key?.let {
                                    list.add(it)
                                }

                                beaconEntry.fourthDependency?.key?.let {
                                    list.add(it)
                                }
                            }
                            (activeRequest as ReadStoreHoursRequestImpl).registerNames = list
                        }
                    }

                    // processReadState runs for every requestType 1, whether or not the active
                    // request is a store-hours read.
                    processReadState()
                }

                // For requestType 2 nothing is sent, so no further step follows from here.
                2 -> Timber.i("in get capabilities")

                // cachedConfig is reset to ConfigVariantOne so that handleWriteParameter starts at
                // its register lookup, not at its result step.
                3 -> {
                    (activeRequest as WriteParameterRequest).cachedConfig =
                        ConfigVariantOne.instance

                    // false is passed because this is the first step, not the handling of a
                    // write's reply.
                    handleWriteParameter(false)
                }

                // The request is set back to the idle state so that handleWriteStoreHours first
                // checks the controller definition and clears the write queue.
                5 -> {
                    (activeRequest as WriteStoreHoursRequestImpl).requestState =
                        StoreHoursIdleState.instance
                    handleWriteStoreHours()
                }

                4 -> {
                    // commandStatus must be DisconnectedState before advanceRequest runs.
                    commandStatus = DisconnectedState.INSTANCE
                    advanceRequest()
                }

                6 -> {
                    handleReadBeaconConfiguration()
                }

                7 -> {
                    CoolerRequestFinisher.processBeaconState(this)
                }

                // As with parameter writes, cachedConfig is reset to ConfigVariantOne so the
                // cooler ID write starts at its first step.
                8 -> {
                    (activeRequest as WriteCoolerIdRequest).cachedConfig =
                        ConfigVariantOne.instance

                    handleWriteCoolerId(false)
                }

                9 -> {
                    handleTrackCoolerIds()
                }

                // requestState is set to CompletedState before IdentifiersUpdateHandler.handle is
                // called with false.
                10 -> {
                    (activeRequest as CoolerIdentifiersUpdateRequest).requestState = CompletedState

                    IdentifiersUpdateHandler.handle(this, false)
                }

                11 -> {
                    handleReadBatchTimestamp()
                }

                12 -> {
                    handleWriteBatchTimestamp()
                }
            }
        }
        RequestStateMachineStates.CONNECTING -> {
            // The final false is passed unchanged to writeAssetRxWithRetries.
            writeAssetRxWithRetries(rxAddress, rxLength, false)
        }
    }
}

/**
 * Writes one named parameter in two calls. The first call, with cachedConfig at ConfigVariantOne,
 * moves to ConfigVariantThree. It then resolves parameterName to a register and parameterValue to
 * a raw value through that register's first map, and sends a two-byte diagnostic write. The next
 * call handles the outcome: isFinal true marks the update complete, and false reports a permission
 * error. Requests that are not SCSWriteParameterRequest do nothing. ConfigVariantTwo is a no-op.
 */
internal fun CoolerSession.handleWriteParameter(isFinal: Boolean) {
    try {
        if (activeRequest is SCSWriteParameterRequest) {
            when ((activeRequest as WriteParameterRequest).cachedConfig) {
                ConfigVariantOne.instance -> {
                    // With no controller definition no register can be resolved. An unsupported
                    // product id is reported in preference to an unsupported revision. If neither
                    // matches, no error is reported, but completion is still posted.
                    if (controllerDefinition == null) {
                        when {
                            product.getProductId() ==
                                    ProductId.PRODUCT_ID_NOT_SUPPORTED -> {
                                reportError(
                                    SCSException(
                                        String.format(
                                            contextRef.get()
                                                ?.getString(R.string.scsc_product_id_not_supported)
                                                ?: "",
                                            product.productIdVal
                                        ),
                                        0
                                    )
                                )
                            }
                            product.getProductRevision() ==
                                    ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED -> {
                                reportError(
                                    SCSException(
                                        String.format(
                                            contextRef.get()
                                                ?.getString(R.string.scsc_product_rev_not_supported)
                                                ?: "",
                                            product.productRevValue
                                        ),
                                        0
                                    )
                                )
                            }
                        }
                        // true is passed to postCompletion on this path whether or not an error
                        // was reported above.
                        postCompletion(true)
                        return
                    }

                    // Update state before looking up register or branching.
                    (activeRequest as WriteParameterRequest).cachedConfig =
                        ConfigVariantThree.instance

                    // Client request.
                    val req: SCSWriteParameterRequest? = activeRequest as SCSWriteParameterRequest?
                    val requestedValue = req?.parameterValue

                    // Look up register information from parameter name.
                    val reg: ControllerRegister? = controllerDefinition?.registers?.get(req?.parameterName)

                    // An unknown parameter name leads to a recursive call with false. Because
                    // cachedConfig is already ConfigVariantThree, that call reports the permission
                    // error, so an unknown name ends as that error.
                    if (reg == null) {
                        Timber.w("Register null. %s", req?.parameterName)
                        handleWriteParameter(false)
                        return
                    }

                    // Only the register's first map is consulted; any later maps are ignored.
                    val map: ControllerRegisterMap? =
                        if (reg.maps.isNotEmpty()) {
                            reg.maps[0]
                        } else {
                            null
                        }

                    // Null map, skip to next parameter.
                    if (map == null) {
                        // As with a missing register, a missing map ends in the permission error
                        // through the recursive call.
                        handleWriteParameter(false)
                        return
                    }

                    // Find the raw value whose name matches the requested value; only enabled
                    // registers are written.
                    var valueFound = false
                    // any stops at the first entry whose name equals the requested value, so the
                    // last key assigned is the match. For example, namedValues {0="Off", 1="On"}
                    // with request "On" leaves 1. With no match the key stays at the last one
                    // tried, but valueFound is false.
                    var parameterValueToWrite = 0
                    // A disabled register never sets valueFound, so it goes to the
                    // permission-error path.
                    if (reg.enabled) {
                        valueFound = map.namedValues.any { (key, value) ->
                            parameterValueToWrite = key
                            req?.parameterValue == value
                        }
                        req?.parameterType
                    }

                    // The raw value is sent low byte first in two bytes; bits above 16 are
                    // dropped. For example, 0x0102 becomes [0x02, 0x01].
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
                        // Returning here with cachedConfig at ConfigVariantThree means the
                        // following call handles this write's result through isFinal.
                        writeDiagnosticCommand(reg.address, bb)
                        return
                    } else {
                        // A value name that matches nothing ends in the permission error through
                        // the recursive call.
                        handleWriteParameter(false)
                        return
                    }
                }
                ConfigVariantThree.instance -> {
                    // true marks the update complete. Any other call reaching this state reports
                    // the write-parameter permission error.
                    if (isFinal) {
                        requestStatus = SCSRequestStatus.FINISHED_UPDATE_COMPLETE
                        val x = (activeRequest as SCSWriteParameterRequest?)?.parameterValue
                    } else {
                        reportError(
                            SCSException(
                                contextRef.get()?.getString(R.string.scsc_write_parameter_permission_error)
                                    ?: "",
                                0
                            )
                        )
                    }
                    val p = (activeRequest as SCSWriteParameterRequest).parameterName
                }
                ConfigVariantTwo.instance -> { }
            }
        }
    } catch (e: Exception) {
        // On any exception completion is posted with true before the write-parameter error is
        // reported.
        postCompletion(true)
        reportError(SCSException(contextRef.get()?.getString(R.string.scsc_write_parameter_error)
            ?: "", 0))
    }
}

/**
 * Sends command 151 with the timestamp as lowercase hex digits in ASCII bytes, with no padding or
 * prefix; for example 255 would become the bytes of "ff". Other request types only post completion
 * with true.
 */
internal fun CoolerSession.handleWriteBatchTimestamp() {
    if (activeRequest is SCSWriteBatchTimestampRequest) {
        val timestamp = 0L
        val timestampStrAsHex =
            timestamp.toString(16).toByteArray()
        sendCommand(timestampStrAsHex, 151)
    } else {
        postCompletion(true)
    }
}

/**
 * Writes a cooler ID by stepping through cachedConfig. ConfigVariantOne moves to
 * ConfigVariantThree and recurses with false, which reports the permission error. ConfigVariantTwo
 * moves to ConfigVariantThree and then either completes at once or sends a two-zero-byte
 * diagnostic write to 14338. ConfigVariantThree marks the update complete on isFinal true and
 * reports a permission error otherwise. Requests that are not SCSWriteCoolerIdRequest do nothing.
 */
internal fun CoolerSession.handleWriteCoolerId(isFinal: Boolean) {
    if (activeRequest is SCSWriteCoolerIdRequest) {
        when ((activeRequest as WriteCoolerIdRequest).cachedConfig) {
            ConfigVariantOne.instance -> {
                val identifier: String? = (activeRequest as SCSWriteCoolerIdRequest?)?.coolerIdentifier?.toString()

                // Update state before branching.
                (activeRequest as WriteCoolerIdRequest).cachedConfig =
                    ConfigVariantThree.instance

                handleWriteCoolerId(false)
            }
            ConfigVariantTwo.instance -> {
                // Update state before branching.
                (activeRequest as WriteCoolerIdRequest).cachedConfig =
                    ConfigVariantThree.instance

                val productInfo = product
                when {
                    // The range 3001 until 3003 covers only software versions 3001 and 3002. For
                    // PRODUCT_ID_SCS_BLACK on those versions no sync write is sent, and the
                    // request completes immediately through the isFinal path.
                    product.getProductId() == ProductId.PRODUCT_ID_SCS_BLACK
                            && productInfo.getSoftwareVersion() in 3001 until 3003 -> {
                        handleWriteCoolerId(true)
                    }
                    else -> {
                        // Request database sync.
                        Timber.i("requestDatabaseSync")
                        // cachedConfig is already ConfigVariantThree, so the call that handles
                        // this write's reply lands in that branch.
                        writeDiagnosticCommand(14338, byteArrayOf(0, 0))
                    }
                }
            }
            ConfigVariantThree.instance -> {
                if (!isFinal) {
                    reportError(
                        SCSException(
                            contextRef.get()
                                ?.getString(R.string.scsc_write_cooler_id_permission_error) ?: "",
                            0
                        )
                    )
                } else {
                    requestStatus = SCSRequestStatus.FINISHED_UPDATE_COMPLETE
                }
                val identifier = (activeRequest as SCSWriteCoolerIdRequest).coolerIdentifier
            }
        }
    }
}

/**
 * Sends command 135 with no payload. Other request types only post completion with true.
 */
internal fun CoolerSession.handleReadBatchTimestamp() {
    if (activeRequest is SCSReadBatchTimestampRequest) {
        sendCommand(null, 135)
    } else {
        postCompletion(true)
    }
}

/**
 * Reads the beacon configuration as a chain of commands. Each state decodes the decrypted value of
 * gattCharacteristic left by the previous command, stores it in a session field, sets the next
 * state and sends the next command. With firmware 20 or above on a product other than
 * PRODUCT_ID_CLICK, the commands run 67, 68, 69, 64, 65, 66. Other products on firmware 16 or
 * above skip the first three and run 64, 65, 66.
 */
internal fun CoolerSession.handleReadBeaconConfiguration() {
    // With no characteristic, the download is marked finished and completion is posted without
    // error.
    if (gattCharacteristic == null) {
        // Cannot read the beacon configuration, unlock.
        requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
        postCompletion(false)
    }

    when ((activeRequest as ReadBeaconConfigurationRequestImpl).requestState) {

        ReadBeaconConfigurationState.ReadBeaconStateA -> {
            // Below firmware 16 the state stays at A and no command is sent.
            if (product.firmwareVersion >= 16) {
                when {
                    product.getProductId() != ProductId.PRODUCT_ID_CLICK
                            && product.firmwareVersion >= 20 -> {
                        (activeRequest as ReadBeaconConfigurationRequestImpl).requestState =
                            ReadBeaconConfigurationState.ReadBeaconStateB

                        // State B will decode the reply to command 67 as the OEM serial.
                        sendCommand(null, 67)
                    }
                    else -> {
                        (activeRequest as ReadBeaconConfigurationRequestImpl).requestState =
                            ReadBeaconConfigurationState.ReadBeaconStateC
                        // Going straight to C skips the OEM serial, OEM MAC and beacon name reads.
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

            // The serial is only replaced when a decrypted value exists; otherwise it becomes
            // null.
            oemSerial =
                oemSerialBytes?.let { bytes -> BinaryUtils.toHexStringRange(1, bytes, 10) }

            // ~ Advance to next state.
            (activeRequest as ReadBeaconConfigurationRequestImpl).requestState =
                ReadBeaconConfigurationState.ReadBeaconStateD
            sendCommand(null, 68)
        }

        ReadBeaconConfigurationState.ReadBeaconStateD -> {
            val oemMacBytes: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            oemMac = oemMacBytes?.let { bytes -> BinaryUtils.toHexStringRange(1, bytes, 6) }

            // ~ Advance to next state.
            (activeRequest as ReadBeaconConfigurationRequestImpl).requestState =
                ReadBeaconConfigurationState.ReadBeaconStateE
            sendCommand(null, 69)
        }

        ReadBeaconConfigurationState.ReadBeaconStateE -> {

            val beaconNamesBytes: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            // The name comes from the 16 bytes starting at index 1, decoded with the platform
            // default charset, so byte 0 is never part of it and the reply must hold at least 17
            // bytes.
            beaconNames = beaconNamesBytes?.let { bytes ->
                val beaconNamesStr = String(bytes, 1, 16)
                // Drop anything other than printable ascii chars from the string.
                (beaconNamesStr.replace("[^\\x20-\\x7E]".toRegex(), ""))
            }

            // ~ Advance to next state.
            (activeRequest as ReadBeaconConfigurationRequestImpl).requestState =
                ReadBeaconConfigurationState.ReadBeaconStateC
            sendCommand(null, 64)
        }

        ReadBeaconConfigurationState.ReadBeaconStateC -> {

            val beaconConfig1: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            // When the decrypted value is null, beaconConfig and the four values derived from it
            // keep their earlier contents.
            beaconConfig1?.let { config ->
                // Pull the beacon config apart.
                beaconConfig = config
                // Fields are read at offsets 1, 3, 5 and 7, so bytes 0 and 4 are not used here.
                advertisingIntervalA = BinaryUtils.readUInt16LE(beaconConfig, 1)
                outputPreferredA = beaconConfig[3]
                standbyTimerA = BinaryUtils.readUInt16LE(beaconConfig, 5)
                wakeupTimeA = BinaryUtils.readUInt16LE(beaconConfig, 7)
            }

            controllerDefinition?.let {
                if (it.beaconParameters?.containsKey("lowPowerAdvertisingRate") == true) {
                    // This is read only when the definition lists lowPowerAdvertisingRate. It
                    // reads from beaconConfig, so a null reply leaves it reading the previously
                    // stored config.
                    lowPowerAdvertisingRate = BinaryUtils.readUInt16LE(beaconConfig, 9)
                }
            }

            // ~ Advance to next state.
            (activeRequest as ReadBeaconConfigurationRequestImpl).requestState =
                ReadBeaconConfigurationState.ReadBeaconStateF
            sendCommand(null, 65)
        }

        ReadBeaconConfigurationState.ReadBeaconStateF -> {
            val beaconSuppressionBytes: ByteArray? =
                gattCharacteristic?.let { characteristic ->
                    getDecryptedValue(characteristic)
                }

            beaconSuppressionString =
                beaconSuppressionBytes?.let { bytes -> BinaryUtils.toHexStringRange(1, bytes, 16) }

            // ~ Advance to next state.
            (activeRequest as ReadBeaconConfigurationRequestImpl).requestState =
                ReadBeaconConfigurationState.ReadBeaconStateG
            sendCommand(null, 66)
        }

        ReadBeaconConfigurationState.ReadBeaconStateG -> {
            val beaconFlagsBytes: ByteArray? = gattCharacteristic?.let { characteristic -> getDecryptedValue(characteristic) }

            // Both values are big-endian. Flags come from bytes 1 and 2, and the suppression
            // duration from bytes 3 and 4. Each byte is masked with 0xFF so negative bytes do not
            // sign-extend. For example, byte 1 = 0x01 and byte 2 = 0x80 give 256 + 128 = 384.
            beaconFlagsBytes?.let { bytes ->
                beaconFlags = (bytes[1].toInt() and 0xFF shl 8) + (bytes[2].toInt() and 0xFF)
                beaconSuppressionDuration = (bytes[3].toInt() and 0xFF shl 8) + (bytes[4].toInt() and 0xFF)
            }

            // Progress is posted before the callback task and before the state moves to Done.
            postCoolerProgress(
                SCSCoolerEventTypes.GOT_BEACON_INFO_SUCCESS,
                contextRef.get()?.getString(R.string.scsc_got_beacon_info_success) ?: "",
                19,
                0,
                0
            )

            handler.post(CoolerCallbackTask(this, 5))
            (activeRequest as ReadBeaconConfigurationRequestImpl).requestState = ReadBeaconConfigurationState.ReadBeaconStateDone

            // Continue with a pending beacon or device flags write, otherwise finish.
            if (pendingRequest != null && writeRequest().requestState != ValueVariantSeven.instance) {
                // A pending request becomes the active one and its beacon write runs next in the
                // same session. A pending request whose writeRequest() state is ValueVariantSeven
                // is not used, and the flow falls through to the device flags write or finishes.
                activeRequest = writeRequest()
                CoolerRequestFinisher.processBeaconState(this)
            } else if (currentDeviceFlagsJson != null) {
                writeDeviceFlags()
            } else {
                // Only when there is neither a pending write nor device flags JSON does the read
                // end the request.
                requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
                postCompletion(false)
            }
            // The return after Done keeps this final state from going any further in this call.
            return
        }

        else -> { }
    }
}

/**
 * Reads cooler identifiers through cachedResponse. One reads the OEM serial characteristic, Four
 * stores it and reads the bottler asset, and Three stores the asset number. Two then reads the
 * cooler model, Six stores it, and Five finishes. Steps that issue a read return after it, and
 * steps that only store values recurse directly. A null characteristic at any step jumps to Five,
 * so values stored before that point are kept and later ones are left as they were.
 */
internal fun CoolerSession.handleTrackCoolerIds() {
    when ((activeRequest as CoolerIdsRequest).cachedResponse) {
        CacheEntryVariantOne.instance -> {
            if (oemSerialCharacteristic != null) {
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantFour.instance
                // Read OEM serial
                Timber.i(
                    "OEM_char_in: %s %s",
                    oemSerialCharacteristic?.uuid.toString(),
                    Thread.currentThread().name
                )
                // The state becomes Four before the read, so the next call stores the serial from
                // the characteristic's value.
                readCharacteristic(oemSerialCharacteristic, true, 10)
            } else {
                Timber.i("readCoolerIdsStateHandler BeginDataCollection: oemSerialCharacteristic is null")
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantFive.instance
                handleTrackCoolerIds()
            }
        }
        CacheEntryVariantFour.instance -> {
            val _oemSerialCharacteristic = oemSerialCharacteristic
            if (_oemSerialCharacteristic != null) {
                Timber.i(
                    "OEM_char_out: %s %s", _oemSerialCharacteristic.uuid.toString(),
                    Thread.currentThread().name
                )

                // The serial is taken from the characteristic's current value bytes as ASCII.
                oemSerialString = BinaryUtils.bytesToAsciiString(_oemSerialCharacteristic.value)

                // Read the bottler asset number next.
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantThree.instance
                readCharacteristic(
                    bottlerAssetCharacteristic,
                    true, 0
                )
            } else {
                Timber.i("readCoolerIdsStateHandler ReadScsOemSerial: oemSerialCharacteristic is null")
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantFive.instance
                handleTrackCoolerIds()
            }
        }
        CacheEntryVariantThree.instance -> {
            val _bottlerAssetCharacteristic = bottlerAssetCharacteristic
            if (_bottlerAssetCharacteristic != null) {

                val updateContext = this as CoolerImpl
                // Provided identifiers take priority only when both controllerSerial and
                // bottlerAsset are non-empty. Otherwise the value read from the device goes
                // through getAssetNumberOrDefault.
                if ((updateContext.identifiers?.controllerSerial ?: "") != "" && (updateContext.identifiers?.bottlerAsset ?: "") != "") {
                    // Use the asset number that was provided instead of the one read.
                    this.assetNumberString = updateContext.identifiers?.bottlerAsset
                } else {
                    // Read bottler asset number, applying coercion.
                    this.assetNumberString = getAssetNumberOrDefault(
                        assetNumber = BinaryUtils.bytesToAsciiString(_bottlerAssetCharacteristic.value)
                    )
                }

                // State machine: Imply next state.
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantTwo.instance
                // Recurse.
                handleTrackCoolerIds()
            } else {
                Timber.i("readCoolerIdsStateHandler ReadScsBottlerAsset: bottlerAssetCharacteristic is null")
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantFive.instance
                handleTrackCoolerIds()
            }
        }
        CacheEntryVariantTwo.instance -> {
            if (coolerModelCharacteristic != null) {
                // Read cooler model
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantSix.instance
                // The state is set to Six first, so the call after this read stores the model.
                readCharacteristic(
                    coolerModelCharacteristic,
                    true, 0
                )
            } else {
                Timber.i("readCoolerIdsStateHandler ReadScsCoolerModel: coolerModelCharacteristic is null")
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantFive.instance
                handleTrackCoolerIds()
            }
        }
        CacheEntryVariantSix.instance -> {
            val _coolerModelCharacteristic = coolerModelCharacteristic
            if (_coolerModelCharacteristic != null) {
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantFive.instance
                // The state is Five before the model is stored, so the recursive call finishes the
                // request.
                coolerModelString = BinaryUtils.bytesToAsciiString(_coolerModelCharacteristic.value)
                handleTrackCoolerIds()
            } else {
                Timber.i("readCoolerIdsStateHandler HandleCoolerModel: coolerModelCharacteristic is null")
                (activeRequest as CoolerIdsRequest).cachedResponse =
                    CacheEntryVariantFive.instance
                handleTrackCoolerIds()
            }
        }
        CacheEntryVariantFive.instance -> {
            // Completion is posted before callback task 4, and both run on every path that reaches
            // Five.
            requestStatus = SCSRequestStatus.FINISHED_UPDATE_COMPLETE
            postCompletion(false)
            handler.post(CoolerCallbackTask(this, 4))
        }
    }
}

/**
 * Decodes the batch timestamp from bytes 1 to 11 of the reply as hexadecimal text. For example,
 * the text "000000000ff" gives 255, which is earlier than now and is kept. decoded stays null when
 * success is false, the characteristic is null, the text does not parse, the value is not earlier
 * than the current time in milliseconds, or reading throws, including on a reply shorter than 12
 * bytes. The read callback receives the value or null, and the download is then marked finished.
 */
internal fun CoolerSession.completeReadBatchTimestamp(success: Boolean) {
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
    if (coolerCallback != null && coolerCallback is SCSReadBatchTimestampCallback) {
        // The callback is notified only when it is a SCSReadBatchTimestampCallback. Completion is
        // posted either way.
        handler.post(
            BatchTimestampNotifier(
                (coolerCallback as SCSReadBatchTimestampCallback),
                decoded
            )
        )
    }
    // Finish.
    requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
    postCompletion(false)
}

/**
 * Reports the write's success flag to a SCSWriteBatchTimestampCallback, if one is set. The request
 * then finishes as a complete download whether or not the write succeeded.
 */
internal fun CoolerSession.completeWriteBatchTimestamp(success: Boolean) {
    // Notify UI.
    if (coolerCallback != null && coolerCallback is SCSWriteBatchTimestampCallback) {
        handler.post(
            BatchTimestampNotifier(
                (coolerCallback as SCSWriteBatchTimestampCallback),
                success
            )
        )
    }
    requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
    postCompletion(false)
}

/**
 * Writes store-hours registers from storeHoursWriteQueue, one per call. The idle state checks the
 * controller definition, clears the queue and moves to the write state. The write state polls one
 * entry, moves to StepTwo and sends its write. StepTwo, on the following call, returns to the
 * write state for the next entry. An empty queue leads to Done, which marks the update complete.
 */
internal fun CoolerSession.handleWriteStoreHours() {
    when ((activeRequest as WriteStoreHoursRequestImpl).requestState) {
        StoreHoursIdleState.instance -> {
            // The error choice matches handleWriteParameter: an unsupported product id first, then
            // an unsupported revision, then completion with true.
            if (controllerDefinition == null) {
                when {
                    product.getProductId() ==
                            ProductId.PRODUCT_ID_NOT_SUPPORTED -> {
                        this.reportError(
                            SCSException(
                                String.format(
                                    contextRef.get()
                                        ?.getString(R.string.scsc_product_id_not_supported)
                                        ?: "",
                                    product.productIdVal
                                ),
                                0
                            )
                        )
                    }
                    product.getProductRevision() ==
                            ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED -> {
                        reportError(
                            SCSException(String.format(
                                contextRef.get()?.getString(R.string.scsc_product_rev_not_supported)
                                    ?: "",
                                product.productRevValue
                            ),
                            0
                        ))
                    }
                }
                postCompletion(true)
                return
            }

            // Reset the queue of pending register writes.
            (activeRequest as WriteStoreHoursRequestImpl).requestState = StoreHoursWriteState
            // The queue is cleared before writing starts, so entries left from an earlier request
            // are never written.
            storeHoursWriteQueue.clear()
            val storeHoursRequest = activeRequest as SCSWriteStoreHoursRequest?
            (activeRequest as WriteStoreHoursRequestImpl).requestState = StoreHoursWriteState
            handleWriteStoreHours()
        }
        StoreHoursWriteState -> {
            (activeRequest as WriteStoreHoursRequestImpl).requestState = StoreHoursStepTwo
            // poll returns null on an empty queue, and that ends the write loop.
            val entry = storeHoursWriteQueue.poll()
            if (entry == null) {
                (activeRequest as WriteStoreHoursRequestImpl).requestState = StoreHoursDone
                handleWriteStoreHours()
                return
            }

            // Write the store hours value to the BLE cooler device.
            val reg: ControllerRegister? = controllerDefinition?.registers?.get(entry.first)
            // entry.first names the register, and entry.second is the raw value sent low byte
            // first.
            val bb = byteArrayOf(
                entry.second.toByte(),
                (entry.second ushr 8).toByte()
            )
            // An entry whose name has no register sends nothing. The state stays at StepTwo with
            // no write in progress.
            reg?.let {
                writeDiagnosticCommand(it.address, bb)
            }
        }
        // StepTwo is reached on the call after a write and loops back to poll the next entry.
        StoreHoursStepTwo -> {
            (activeRequest as WriteStoreHoursRequestImpl).requestState = StoreHoursWriteState
            handleWriteStoreHours()
        }
        StoreHoursDone -> {
            requestStatus = SCSRequestStatus.FINISHED_UPDATE_COMPLETE
            // Callback task 6 is posted only when a callback is set; completion is posted either
            // way.
            coolerCallback?.let {
                handler.post(CoolerCallbackTask(this, 6))
            }
            postCompletion(false)
        }
    }
}
