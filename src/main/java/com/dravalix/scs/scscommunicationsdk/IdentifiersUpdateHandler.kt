/*
 * Drives a cooler identifiers update as a state machine kept in the active request's requestState,
 * one step per call to handle. Each branch first stores the next state and then starts its work:
 * swapping in a beacon configuration write, writing the OEM serial, writing the bottler asset
 * number, writing a Bluetooth name built from the IDs, and then reading the cooler's answer and
 * sending a diagnostic command. Steps with nothing to write call handle again at once so the next
 * branch runs. InitState ends in UpdateFailedState, which is the final state for both success and
 * failure and posts completion.
 */
package com.dravalix.scs.scscommunicationsdk

import app.ble.CoolerCallbackTask
import app.ble.CoolerNotifyTask

import java.util.Calendar
import java.util.TimeZone

object IdentifiersUpdateHandler {
    //region ## Organised States and handling ##//
    fun handle(controller: CoolerSession, success: Boolean) {
        val request = controller.activeRequest
        // Does nothing unless the active request is an identifiers update. The success flag only
        // matters in IdentifierWriteState, InitState and UpdateFailedState.
        if (request is SCSCoolerIdentifiersUpdateRequest) {
            when ((request as CoolerIdentifiersUpdateRequest).requestState) {
                CompletedState -> {
                    (request as CoolerIdentifiersUpdateRequest).requestState = ControllerIdWriteState
                    // When the identifiers carry a beaconUuid, a beacon configuration write is
                    // queued as pendingRequest. It uses the active request's credentials, or empty
                    // arrays when none are set.
                    val identifiersData = (controller as CoolerImpl).identifiers
                    val newId = identifiersData?.beaconUuid
                    if (newId != null) {
                        val beaconCfg: BeaconConfigurationImpl = SCSBeaconConfigurationBuilder(newId).apply {
                            name = controller.scsCoolerName
                            txPower = 385
                            lowPowerRotationInterval = 385
                        }.build()
                        val auth = SCSAuthorisation(
                            controller.activeRequest?.authorisation?.username ?: charArrayOf(),
                            controller.activeRequest?.authorisation?.password ?: charArrayOf()
                        )
                        val dt = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
                        val beaconReq = SCSWriteBeaconConfigurationRequestBuilder(auth, dt, false, 0).apply {
                            mBeaconConfiguration = beaconCfg
                        }
                        controller.pendingRequest = WriteBeaconConfigurationRequest(beaconReq)
                    }
                    // The switch to writeRequest happens even without a beaconUuid. The
                    // identifiers request is parked in savedIdentifiersRequest while the write
                    // request becomes active and processBeaconState takes over.
                    val request = controller.writeRequest()
                    request.requestState = ValueVariantOne.instance
                    controller.savedIdentifiersRequest = controller.activeRequest as CoolerIdentifiersUpdateRequest
                    controller.activeRequest = request
                    CoolerRequestFinisher.processBeaconState(controller)
                }
                ControllerIdWriteState -> {
                    (request as CoolerIdentifiersUpdateRequest).requestState = OemSerialWriteState
                    val assetNumber = (controller as CoolerImpl).identifiers?.oemSerial
                    // A null or empty OEM serial skips the write. Because the state already reads
                    // OemSerialWriteState, the recursive call goes straight on to the bottler
                    // asset step.
                    if (assetNumber != null && assetNumber != "") {
                        // Whitespace is trimmed and at most 19 characters are kept before UTF-8
                        // encoding, so non-ASCII text can still yield more than 19 bytes.
                        val assetBytes = assetNumber.trim().take(19) .toByteArray(Charsets.UTF_8)
                        controller.pendingWrite = true
                        timber.log.Timber.d("Write Identifiers: write oem serial %s", assetNumber.take(19))
                        // copyOf with one extra slot appends a zero terminator, so "AB123" becomes
                        // six bytes with 0 as the last.
                        val fullPayload = assetBytes.copyOf(assetBytes.size + 1)
                        // If the characteristic accepts the value, CoolerCallbackTask with code 7
                        // is posted on the controller handler. Otherwise a localized error is
                        // reported, with an empty message when the context is gone.
                        if (controller.oemSerialCharacteristic?.setValue(fullPayload) == true) {
                            controller.handler.post(CoolerCallbackTask(controller, 7))
                        } else {
                            val ctx = controller.contextRef.get()
                            val msg = ctx?.getString(R.string.scsc_write_cooler_oem_serial_characteristic_error) ?: ""
                            controller.reportError(SCSException(msg))
                        }
                    } else {
                        // No oemSerial → Skip writing and proceed to next
                        handle(controller, true)
                        return
                    }
                }
                OemSerialWriteState -> {
                    (request as CoolerIdentifiersUpdateRequest).requestState = AssetWriteState
                    val assetNumber = (controller as CoolerImpl).identifiers?.bottlerAsset
                    // Same rules as the OEM serial step. A null or empty value skips to the name
                    // step; otherwise at most 19 trimmed characters plus a zero byte are written
                    // and code 9 is posted.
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
                            controller.reportError(SCSException(msg))
                        }
                    } else {
                        // No bottler asset number → Skip writing and proceed to next
                        handle(controller, true)
                        return
                    }
                }
                AssetWriteState -> {
                    timber.log.Timber.d("Write Identifiers: in UpdateCoolerId")
                    (request as CoolerIdentifiersUpdateRequest).requestState = IdentifierWriteState
                    val identifiersData = (controller as CoolerImpl).identifiers
                    val oemId = identifiersData?.oemId
                    val bottlerId = identifiersData?.bottlerId
                    val brandId = identifiersData?.brandId
                    // The name is rewritten when the OEM serial is "ZERO-TEST" or when none of
                    // oemId, bottlerId and brandId equals 0.
                    if ((identifiersData?.oemSerial == "ZERO-TEST") || !(oemId == 0 || bottlerId == 0 || brandId == 0)) {
                        // The last nine characters of the current name are replaced by the three
                        // IDs, each zero-padded to three digits, so "COOLER000000000" with IDs 7,
                        // 42 and 5 becomes "COOLER007042005". The current name must have at least
                        // nine characters, and an ID above 999 adds digits instead of being cut.
                        val newNamePrefix = controller.scsCoolerName.substring(0, controller.scsCoolerName.length - 9)
                        var scsCoolerName = "$newNamePrefix${"$oemId".padStart(3, '0')}${"$bottlerId".padStart(3, '0')}${"$brandId".padStart(3, '0')}"
                        controller.pendingWrite = true
                        controller.updatedCoolerName = scsCoolerName
                        controller.postCoolerProgress(SCSCoolerEventTypes.IDENTIFIERS_UPDATE_PROGRESS,
                            controller.contextRef.get()?.getString(R.string.scsc_update_identifiers_progress_controllerId)?.run {
                                String.format(this, controller.scsCoolerName, controller.updatedCoolerName, 80)
                            } ?: "", 80, 0, 0)
                        scsCoolerName = controller.updatedCoolerName
                        val nameComponents = scsCoolerName.toByteArray(Charsets.UTF_8)
                        timber.log.Timber.i("writeBluetoothName")
                        // The payload is the leading byte 8 followed by the UTF-8 name bytes, so a
                        // 15-character ASCII name gives 16 bytes.
                        val dataBytes = ByteArray(1 + nameComponents.size)
                        dataBytes[0] = 8
                        var offset = 1
                        for (byteVal in nameComponents) {
                            dataBytes[offset++] = byteVal
                        }
                        // The name is written only while connected with an enabled Bluetooth
                        // adapter. A successful setValue posts code 8, and a refused one reports
                        // the request characteristic error.
                        if (controller.connected && controller.bluetoothAdapter != null && controller.bluetoothAdapter!!.isEnabled) {
                            controller.pendingWrite = false
                            if (controller.requestCharacteristic?.setValue(dataBytes) == true) {
                                if (controller.requestCharacteristic == null) {
                                    val ctx = controller.contextRef.get()
                                    val msg = ctx?.getString(R.string.scsc_write_reqdata_characteristic_error) ?: ""
                                    controller.reportError(SCSException(msg))
                                } else {
                                    controller.handler.post(CoolerCallbackTask(controller, 8))
                                }
                            } else {
                                val ctx = controller.contextRef.get()
                                val msg = ctx?.getString(R.string.scsc_write_reqdata_characteristic_error) ?: ""
                                controller.reportError(SCSException(msg))
                            }
                        }
                    } else {
                        timber.log.Timber.d("Write Identifiers:  FAIL")
                        // The state already reads IdentifierWriteState, so this call reports the
                        // permission error in that branch and then finishes in UpdateFailedState.
                        handle(controller, false)
                    }
                }
                IdentifierWriteState -> {
                    if (success) {
                        // The cooler's reply is the decrypted rx characteristic value, and byte 1
                        // equal to 1 means success. A missing characteristic or value counts as 0,
                        // which is a failure.
                        val value = if ((controller.rxCharacteristic != null)) controller.getDecryptedValue((controller.rxCharacteristic!!)) else null
                        val writeResult = if (value != null) value[1] else 0
                        if (writeResult.toInt() == 1) {
                            (request as CoolerIdentifiersUpdateRequest).requestState = InitState
                            timber.log.Timber.d("requestDatabaseSync")
                            // Sends diagnostic command 14338 with two zero bytes, logged as
                            // requestDatabaseSync. The state is now InitState, so the next call to
                            // handle settles the final status.
                            controller.writeDiagnosticCommand(14338, byteArrayOf(0x00, 0x00))
                        } else {
                            (request as CoolerIdentifiersUpdateRequest).requestState = UpdateFailedState
                            val ctx = controller.contextRef.get()
                            val msg = ctx?.getString(R.string.scsc_write_controller_id_failed_error) ?: ""
                            controller.reportError(SCSException(msg))
                            // With UpdateFailedState already set, this recursion goes straight to
                            // the final branch, skipping InitState and its requestStatus update.
                            handle(controller, false) // cooler response notified failure
                        }
                    } else {
                        (request as CoolerIdentifiersUpdateRequest).requestState = UpdateFailedState
                        val ctx = controller.contextRef.get()
                        val msg = ctx?.getString(R.string.scsc_write_cooler_id_permission_error) ?: ""
                        controller.reportError(SCSException(msg))

                        handle(controller, false)
                    }
                }
                InitState -> {
                    (request as CoolerIdentifiersUpdateRequest).requestState = UpdateFailedState
                    if (success) {
                        // Success sets FINISHED_UPDATE_COMPLETE and posts 100 percent progress
                        // whose text shows the old scsCoolerName and the updatedCoolerName.
                        controller.requestStatus = SCSRequestStatus.FINISHED_UPDATE_COMPLETE // Complete
                        controller.postCoolerProgress(SCSCoolerEventTypes.IDENTIFIERS_UPDATE_COMPLETED,
                            controller.contextRef.get()?.getString(R.string.scsc_update_identifiers_completed)?.run {
                                val currentName = controller.scsCoolerName
                                val newName =  (controller as CoolerImpl).updatedCoolerName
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
                        controller.reportError(SCSException(msg))
                    }
                    handle(controller, success)
                }
                UpdateFailedState -> {
                    (request as CoolerIdentifiersUpdateRequest).requestState = UpdateFailedState
                    // The final branch posts completion with true whatever the outcome. When a
                    // cooler callback exists, it also posts CoolerNotifyTask with code 2 and the
                    // success flag to the main handler.
                    controller.postCompletion(true)
                    if (controller.coolerCallback != null) {
                        controller.mainHandler.post(CoolerNotifyTask(2, controller, success))
                    }
                }
            }
        }
    }
    //endregion
}
