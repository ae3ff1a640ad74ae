/*
 * Builds and sends three server requests: an outlet lookup by outlet code, an asset type list by
 * client code, and adding an association. Each method creates a VHApiInterface service from the
 * inherited apiClient and fills a HashMap with bdToken and its own keys. It logs that map without
 * the token, then hands safeApiCall the endpoint path and a lambda that runs the synchronous
 * execute() call. The methods share no state, so they can be called in any order.
 */
package com.melretia.vhlite.ui.assetTypeSelection.repository

import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.networkUtils.BaseRepository
import com.melretia.vhlite.networkUtils.VHApiInterface
import com.melretia.vhlite.ui.association.network.AssociationRequest

class AssetTypeSelectionRepository : BaseRepository() {
    /**
     * run returns its last expression, so the result is whatever safeApiCall yields.
     */
    suspend fun getOutletDetails(bdToken: String, outletCode: String) = run {
        val vhai = apiClient.createService(VHApiInterface::class.java)

        // Values are typed Any so strings and ints can share one map; the keys are the parameter
        // names sent to the endpoint.
        val redemptionRequest = HashMap<String, Any>().apply {
            put("bdToken", bdToken)
            put("outletCode", outletCode)
        }

        // The token is left out of the logged parameters
        MyBugfender.Log.i(TAG, "getOutletDetails >> REQUEST_PARAMS >> ${redemptionRequest - "bdToken"}")

        // The path string is only a label passed to safeApiCall alongside the request lambda.
        safeApiCall("controllers/mobilev2/get/outlet") {
            vhai.getOutletDetails(getTimeouts(), redemptionRequest).execute()
        }
    }

    suspend fun getAssetType(bdToken: String, clientCode: String) = run {
        val vhai = apiClient.createService(VHApiInterface::class.java)

        val redemptionRequest = HashMap<String, Any>().apply {
            put("bdToken", bdToken)
            put("clientCode", clientCode)
        }

        MyBugfender.Log.i(TAG, "getAssetType >> REQUEST_PARAMS >> ${redemptionRequest - "bdToken"}")

        safeApiCall("controllers/mobilev2/get/assetType") {
            vhai.getAssetType(getTimeouts(), redemptionRequest).execute()
        }
    }

    suspend fun callAssociation(
        bdToken: String,
        clientCode: String,
        associationRequest: AssociationRequest,
    ) = run {
        val vhai = apiClient.createService(VHApiInterface::class.java)

        val redemptionRequest = HashMap<String, Any>().apply {
            put("bdToken", bdToken)

            put("clientCode", clientCode)
            // A missing outlet or asset type still sends these keys, with 0 ids and an empty
            // manufacturer.
            put("locationId", associationRequest.outletData?.locationId ?: 0)
            put("assetTypeId", associationRequest.assetTypeItem?.assetTypeId ?: 0)
            put("smartDeviceTypeId", associationRequest.smartDeviceTypeId)
            put("custBarcode", associationRequest.customerTagBarcode)
            put("assetBarcode", associationRequest.assetBarcode)
            put("manufacturer", associationRequest.assetTypeItem?.manufacturer ?: "")

            // The MAC and serial keys are added only when non-empty, so blank values are left out
            // rather than sent.
            if (associationRequest.macAddress.isNotEmpty()) {
                put("smartDeviceMacAddress", associationRequest.macAddress)
            }

            if (associationRequest.smartDeviceSN.isNotEmpty()) {
                put("smartDeviceSerial", associationRequest.smartDeviceSN)
            }

            put("latitude", associationRequest.latitude)
            put("longitude", associationRequest.longitude)
        }

        MyBugfender.Log.i(TAG, "callAssociation >> REQUEST_PARAMS >> ${redemptionRequest - "bdToken"}")

        safeApiCall("controllers/mobilev2/association/addVHLite") {
            vhai.addAssociation(getTimeouts(), redemptionRequest).execute()
        }
    }

    /**
     * Private, so TAG is visible only to this class's log calls.
     */
    private companion object {
        const val TAG = "AssetTypeSelectionRepository"
    }
}
