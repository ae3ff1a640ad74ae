package com.dravalix.scs.scscommunicationsdk

import app.ble.CoolerCallbackTask
import app.ble.CoolerNotifyTask

import java.util.Calendar
import java.util.TimeZone

object IdentifiersUpdateHandler {
    //region ## Organised States and handling ##//
    fun handle(controller: CoolerController, success: Boolean) {
        val request = controller.request
        if (request is SCSCoolerIdentifiersUpdateRequest) {
            // This cast throws if the request implements SCSCoolerIdentifiersUpdateRequest with a
            // different class.
            when ((request as CoolerIdentifiersUpdateRequestImpl).state) {
                CompletedState -> {
                    controller.requestState?.state = ControllerIdWriteState
                    val identifiersData = (controller as CoolerUpdateContext).identifiers
                    val newId = identifiersData?.beaconUuid
                    // A beacon configuration is queued as the pending request only when a beacon
                    // UUID is given.
                    if (newId != null) {
                        val beaconCfg: BeaconConfigurationHolder = SCSBeaconConfigurationBuilder(newId).apply {
                            name = controller.scsCoolerName
                            txPower = 385
                            power = 385
                        }.build()
                        val auth = SCSAuthorisation(
                            controller.request?.authorisation?.username ?: charArrayOf(),
                            controller.request?.authorisation?.password ?: charArrayOf()
                        )
                        val dt = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
                        val beaconReq = SCSWriteBeaconConfigurationRequestBuilder(auth, dt).apply {
                            resetRotation = true
                            beaconConfiguration = beaconCfg
                        }
                        controller.pendingRequest = CoolerWriteRequest(beaconReq)
                    }
                    val request = controller.newRequest()
                    request.state = IdleRequestState
                    controller.request = controller.newRequest()
                    CoolerRequestFinisher.writeBeaconConfiguration(controller)
                }
                ControllerIdWriteState -> {
                    controller.requestState?.state = OemSerialWriteState
                    val assetNumber = (controller as CoolerUpdateContext).identifiers?.oemSerial
                    if (assetNumber != null && assetNumber != "") {
                        // The value is trimmed and cut to 19 characters before encoding. The
                        // copyOf call below adds one zero byte to the end. Non-ASCII text can
                        // still encode to more than 20 bytes.
                        val assetBytes = assetNumber.trim().take(19) .toByteArray(Charsets.UTF_8)
                        controller.pendingWrite = true
                        timber.log.Timber.d("Write Identifiers: write oem serial %s", assetNumber.take(19))
                        val fullPayload = assetBytes.copyOf(assetBytes.size + 1)
                        if (controller.oemSerialCharacteristic?.setValue(fullPayload) == true) {
                            controller.handler.post(CoolerCallbackTask(controller, 7))
                        } else {
                            val ctx = controller.contextRef.get()
                            val msg = ctx?.getString(R.string.scsc_write_cooler_oem_serial_characteristic_error) ?: ""
                            BleCommandHelper.reportError(controller, SCSException(msg))
                        }
                    } else {
                        // No oemSerial → Skip writing and proceed to next
                        handle(controller, true)
                        return
                    }
                }
                OemSerialWriteState -> {
                    controller.requestState?.state = AssetWriteState
                    val assetNumber = (controller as CoolerUpdateContext).identifiers?.bottlerAsset
                    if (assetNumber != null && assetNumber != "") {
                        val assetBytes = assetNumber.trim().take(19) .toByteArray(Charsets.UTF_8)
                        controller.pendingWrite = true
                        timber.log.Timber.d("Write Identifiers: write bottler asset number: %s", assetNumber.take(19))
                        val fullPayload = assetBytes.copyOf(assetBytes.size + 1)
                        if (controller.bottlerAssetCharacteristic?.setValue(fullPayload) == true) {
                            controller.handler.post(CoolerCallbackTask(controller, 9))
                        } else {
                            val ctx = controller.contextRef.get()
                            val msg = ctx?.getString(R.string.scsc_write_cooler_bottler_asset_characteristic_error) ?: ""
                            BleCommandHelper.reportError(controller, SCSException(msg))
                        }
                    } else {
                        // No bottler asset number → Skip writing and proceed to next
                        handle(controller, true)
                        return
                    }
                }
                AssetWriteState -> {
                    timber.log.Timber.d("Write Identifiers: in UpdateCoolerId")
                    controller.requestState?.state = IdentifierWriteState
                    val identifiersData = (controller as CoolerUpdateContext).identifiers
                    val oemId = identifiersData?.oemId
                    val bottlerId = identifiersData?.bottlerId
                    val brandId = identifiersData?.brandId
                    // The name is rebuilt unless any ID is 0. The oemSerial "ZERO-TEST" lets zero
                    // IDs through.
                    if ((identifiersData?.oemSerial == "ZERO-TEST") || !(oemId == 0 || bottlerId == 0 || brandId == 0)) {
                        // The last 9 characters of the name are replaced with three zero-padded
                        // 3-digit IDs, so 5, 12 and 7 become "005012007". The name must be at
                        // least 9 characters long or substring throws.
                        val newNamePrefix = controller.scsCoolerName.substring(0, controller.scsCoolerName.length - 9)
                        var scsCoolerName = "$newNamePrefix${"$oemId".padStart(3, '0')}${"$bottlerId".padStart(3, '0')}${"$brandId".padStart(3, '0')}"
                        controller.pendingWrite = true
                        controller.updatedCoolerName = scsCoolerName
                        BleCommandHelper.postCoolerProgress(controller, SCSCoolerEventTypes.IDENTIFIERS_UPDATE_PROGRESS,
                            controller.contextRef.get()?.getString(R.string.scsc_update_identifiers_progress_controllerId)?.run {
                                String.format(this, controller.scsCoolerName, controller.updatedCoolerName, controller.statusSnapshot().progress)
                            } ?: "", 80, 0, 0)
                        scsCoolerName = controller.updatedCoolerName
                        val nameComponents = scsCoolerName.toByteArray(Charsets.UTF_8)
                        timber.log.Timber.i("writeBluetoothName")
                        val dataBytes = ByteArray(1 + nameComponents.size)
                        // The leading byte 8 comes before the name bytes in the request-data
                        // write.
                        dataBytes[0] = 8
                        var offset = 1
                        for (byteVal in nameComponents) {
                            dataBytes[offset++] = byteVal
                        }
                        // When the device is not connected or Bluetooth is off, nothing is written
                        // or reported and pendingWrite stays true.
                        if (controller.isConnected && controller.bluetoothAdapter != null && controller.bluetoothAdapter!!.isEnabled) {
                            controller.pendingWrite = false
                            if (controller.reqDataCharacteristic?.setValue(dataBytes) == true) {
                                if (controller.reqDataCharacteristic == null) {
                                    val ctx = controller.contextRef.get()
                                    val msg = ctx?.getString(R.string.scsc_write_reqdata_characteristic_error) ?: ""
                                    BleCommandHelper.reportError(controller, SCSException(msg))
                                } else {
                                    controller.handler.post(CoolerCallbackTask(controller, 8))
                                }
                            } else {
                                val ctx = controller.contextRef.get()
                                val msg = ctx?.getString(R.string.scsc_write_reqdata_characteristic_error) ?: ""
                                BleCommandHelper.reportError(controller, SCSException(msg))
                            }
                        }
                    } else {
                        timber.log.Timber.d("Write Identifiers:  FAIL")
                        handle(controller, false)
                    }
                }
                IdentifierWriteState -> {
                    if (success) {
                        val value = if ((controller.rxCharacteristic != null)) BleCommandHelper.getDecryptedValue(controller, (controller.rxCharacteristic!!)) else null
                        // Byte 1 of the decrypted reply is the result, and 1 means success. If no
                        // reply was read, it is treated as a failure.
                        val writeResult = if (value != null) value[1] else 0
                        if (writeResult.toInt() == 1) {
                            controller.requestState?.state = InitState
                            timber.log.Timber.d("requestDatabaseSync")
                            BleCommandHelper.writeDiagnosticCommand(controller, 14338, byteArrayOf(0x00, 0x00))
                        } else {
                            controller.requestState?.state = FailedState
                            val ctx = controller.contextRef.get()
                            val msg = ctx?.getString(R.string.scsc_write_controller_id_failed_error) ?: ""
                            BleCommandHelper.reportError(controller, SCSException(msg))
                            handle(controller, false) // cooler response notified failure
                        }
                    } else {
                        controller.requestState?.state = FailedState
                        val ctx = controller.contextRef.get()
                        val msg = ctx?.getString(R.string.scsc_write_cooler_id_permission_error) ?: ""
                        BleCommandHelper.reportError(controller, SCSException(msg))

                        handle(controller, false)
                    }
                }
                InitState -> {
                    // FailedState is set first, so the recursive call below ends the flow whatever
                    // the outcome.
                    controller.requestState?.state = FailedState
                    if (success) {
                        controller.requestStatus = SCSRequestStatus.FINISHED_UPDATE_COMPLETE // Complete
                        BleCommandHelper.postCoolerProgress(controller, SCSCoolerEventTypes.IDENTIFIERS_UPDATE_COMPLETED,
                            controller.contextRef.get()?.getString(R.string.scsc_update_identifiers_completed)?.run {
                                val currentName = controller.scsCoolerName
                                val newName =  (controller as CoolerUpdateContext).updatedCoolerName
                                String.format(
                                    this,
                                    currentName,
                                    newName )
                            } ?: "",
                            100, 0, 0)
                    } else {
                        controller.requestStatus = SCSRequestStatus.FINISHED_UPDATE_FAILED
                        val ctx = controller.contextRef.get()
                        val msg = ctx?.getString(R.string.scsc_write_controller_id_failed_error) ?: ""
                        BleCommandHelper.reportError(controller, SCSException(msg))
                    }
                    handle(controller, success)
                }
                FailedState -> {
                    // The request state is cleared before completion is posted, so later callbacks
                    // do not move through the states again.
                    controller.requestState = null
                    BleCommandHelper.postCompletion(controller, true)
                    if (controller.completionCallback != null) {
                        controller.handler.post(CoolerNotifyTask(2, controller, success))
                    }
                }
            }
        }
    }
    //endregion
}
