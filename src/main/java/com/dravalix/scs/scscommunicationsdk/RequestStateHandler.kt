/*
 * RequestStateHandler moves a ReadDataItemRequestImpl on a CoolerSession through a chain of
 * variant states, and each call handles only the state it finds in request.variant. The starting
 * state either reports an unsupported product and finishes, or collects store-hours item names and
 * then re-enters itself. Variant Three writes to the device, Four decrypts the reply and may
 * update the session challenge, and Five marks the download finished. It then hands off to
 * PendingRequestHandler or finishes. All steps share the cooler's currentRequest, challenge,
 * requestStatus and pendingRequest.
 */
package com.dravalix.scs.scscommunicationsdk

import java.util.ArrayList

/**
 * Class to manage the lifecycle for a request
 */
object RequestStateHandler {

    /**
     * The cooler's currentRequest must be a ReadDataItemRequestImpl, since the cast below throws
     * ClassCastException for any other type.
     */
    fun processRequest(cooler: CoolerSession) {
        val request = cooler.currentRequest as ReadDataItemRequestImpl

        when {
            request.variant == ProductIdNone.INSTANCE -> {
                // The variant is advanced before branching, so the recursive call further down
                // lands in the ResponseVariantOne branch instead of repeating this setup.
                request.variant = ResponseVariantOne.instance
                // With no controller definition, at most one error is reported, and product id is
                // checked before revision. The request is then finished with true in every case.
                if (cooler.controllerDefinition == null) {
                    if ((cooler.hasDeviceInfo()) && (cooler.getDeviceInfo().getProductId() == ProductId.PRODUCT_ID_NOT_SUPPORTED)) {
                        val formatString = cooler.contextReference.get()?.getString(R.string.scsc_product_id_not_supported).orEmpty()
                        // The message is a string resource formatted with the raw product id
                        // number reported by the device.
                        val message = String.format(formatString, cooler.getDeviceInfo().productIdNumber)
                        CoolerSessionHelper.notifyError(cooler, SCSException(message, 0))
                    } else if ((cooler.hasDeviceInfo()) && (cooler.getDeviceInfo().getProductRevision() == ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED)) {
                        val formatString = cooler.contextReference.get()?.getString(R.string.scsc_product_rev_not_supported).orEmpty()
                        val message = String.format(formatString, cooler.getDeviceInfo().productRevisionNumber)
                        CoolerSessionHelper.notifyError(cooler, SCSException(message, 0))
                    }
                    CoolerSessionHelper.finishRequest(cooler, true)
                } else {
                    if (cooler.currentRequest is SCSReadStoreHoursRequest) {
                        val returnItems = ArrayList<String>()
                        // Names are gathered only when storeHours is non-empty, and missing names
                        // are skipped. The perishablemode item comes first, then open hour, open
                        // minute, close hour and close minute for each entry. For example, two
                        // complete entries give 9 names.
                        cooler.controllerDefinition?.storeHours?.takeIf { it.isNotEmpty() }?.let {
                            cooler.controllerDefinition?.dataItems?.get("perishablemode")?.name?.let(returnItems::add)
                            cooler.controllerDefinition?.storeHours?.values?.forEach { storeHours ->
                                storeHours.openHour?.name?.let(returnItems::add)
                                storeHours.openMinute?.name?.let(returnItems::add)
                                storeHours.closeHour?.name?.let(returnItems::add)
                                storeHours.closeMinute?.name?.let(returnItems::add)
                            }
                            (cooler.currentRequest as ReadStoreHoursRequestImpl).itemNames = returnItems
                        }
                    }
                    (cooler.currentRequest as SCSReadDataItemsRequest).getDataItems().takeIf { it.isNotBlank() }?.let {
                        val responseItems = (cooler.currentRequest as SCSReadDataItemsRequest).getDataItemNames() ?: emptyList()
                        // Each requested name is looked up in the controller definition, and
                        // unknown names are skipped. An item is used only if its defaultStatus is
                        // set or the request reads all items.
                        for (name in responseItems) {
                            cooler.controllerDefinition?.dataItems?.get(name)?.let { item ->
                                if (item.defaultStatus || cooler.currentRequest?.readAllItems() == true) {
                                    // Uppercasing makes the type check case-insensitive, so
                                    // "sensor" matches too.
                                    if (item.typeInfo?.type?.uppercase() == "SENSOR") {
                                        SensorDataItemValue(item, 0)
                                        throw NullPointerException()
                                    }
                                    DataItemValue(item)
                                    throw NullPointerException()
                                }
                            }
                        }
                    }

                    processRequest(cooler)
                }
            }
            request.variant == ResponseVariantOne.instance -> {
                throw NullPointerException()
            }
            request.variant == ResponseVariantTwo.instance -> {
                throw NullPointerException()
            }
            request.variant == ResponseVariantThree.instance -> {
                // The variant moves to Four before the write, so the next call handles the
                // device's reply.
                request.variant = ResponseVariantFour.instance
                cooler.writeRequest(null, 2)
            }
            request.variant == ResponseVariantFour.instance -> {
                request.variant = ResponseVariantFive.instance
                var decryptedPayloadBytes: ByteArray? = null
                // Decryption runs only when a response characteristic is present. Otherwise the
                // bytes stay null and the challenge is left unchanged.
                cooler.responseCharacteristic?.let { encryptedPayload -> decryptedPayloadBytes = CoolerSessionHelper.decryptPayload(cooler, encryptedPayload) }
                // payload type 2: byte 1 holds the new challenge
                if ((decryptedPayloadBytes != null) && (decryptedPayloadBytes!![0] == 2.toByte())) {
                    cooler.challenge = decryptedPayloadBytes!![1]
                }
                // The variant is already Five, so this call finishes the request at once.
                processRequest(cooler)
            }
            request.variant == ResponseVariantFive.instance -> {
                cooler.requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
                if (cooler.resultCallback != null) {
                    throw NullPointerException()
                }
                // In CHAINED mode a pending request goes to PendingRequestHandler; in any other
                // mode the request is finished. The return keeps the finish at the end of this
                // branch from running a second time.
                if (cooler.pendingRequest != null) {
                    if (cooler.getSessionSettings().mode == SessionMode.CHAINED) {
                        PendingRequestHandler.processRequest(cooler, null)
                    } else {
                        cooler.requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
                        CoolerSessionHelper.finishRequest(cooler, false)
                    }
                    return
                }
                request.variant = ResponseVariantFive.instance
                cooler.requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
                CoolerSessionHelper.finishRequest(cooler, false)
            }
        }
    }
}
