/*
 * Drives the asset-type, outlet-details and association screens by turning repository calls and a
 * Bluetooth scan into observable state flows. Each network method reads the token, and for two of
 * them the client code, from preferences on the calling thread. It then checks connectivity on the
 * IO dispatcher, sets Loading, and maps the repository's Success or Error result into a screen
 * state. A successful association also cancels the device's notification and deletes its
 * ghost-cooler rows from the local log history before the response is published. The scan path
 * gives StartScanCallback a reference to this model, so the callback can write the scan state
 * directly.
 */
package com.melretia.vhlite.ui.assetTypeSelection.model

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.networkUtils.BaseResponse
import com.melretia.vhlite.networkUtils.NetworkResponse
import com.melretia.vhlite.services.UploadDataService
import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeResponse
import com.melretia.vhlite.ui.assetTypeSelection.network.OutletDetailsResponse
import com.melretia.vhlite.ui.assetTypeSelection.repository.AssetTypeSelectionRepository
import com.melretia.vhlite.ui.assetTypeSelection.state.AssetTypeState
import com.melretia.vhlite.ui.assetTypeSelection.state.OutletDetailsState
import com.melretia.vhlite.ui.association.network.AssociationRequest
import com.melretia.vhlite.ui.association.state.AssociationState
import com.melretia.vhlite.ui.association.state.SmartDeviceScanState
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner
import com.zendeto.androidlelibrary.ble.ScanType
import com.zendeto.androidlelibrary.ble.SmartDeviceType
import com.zendeto.androidlelibrary.config.Config
import com.zendeto.androidlelibrary.config.DPreferences
import com.zendeto.androidlelibrary.config.Utils
import com.zendeto.androidlelibrary.localization.Language
import com.zendeto.androidlelibrary.networkUtils.ApiClient
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * MissingPermission is suppressed, so nothing in this class checks Bluetooth permissions before
 * scanning.
 */
@SuppressLint("MissingPermission", "StaticFieldLeak")
class AssociationViewModel(private val application: Application) :
    AndroidViewModel(application) {

    companion object {
        /**
         * Shared log tag: StartScanCallback imports it, and the scanner is built with it.
         */
        internal const val TAG = "AssociationViewModel"
    }

    /**
     * Resolved on first use, and it is used only in the offline branches, so the localization
     * singleton is untouched while the network is up.
     */
    private val language : kotlin.Lazy<Language> = lazy {
        Language.getInstance()
    }

    private val repository: AssetTypeSelectionRepository
    private val _assetTypeState: MutableStateFlow<AssetTypeState> = MutableStateFlow(AssetTypeState.Ideal)
    @JvmField
    val assetTypeState: MutableStateFlow<AssetTypeState> = _assetTypeState
    val assetTypeStateFlow : StateFlow<AssetTypeState> = assetTypeState

    /**
     * Starts at Ideal; getOutletDetails moves it to NoInternet, Loading, the response, NoDataFound
     * or Failure.
     */
    private val _outletDetailsState: MutableStateFlow<OutletDetailsState> = MutableStateFlow(OutletDetailsState.Ideal)
    @JvmField
    val outletDetailsState: MutableStateFlow<OutletDetailsState> = _outletDetailsState
    val outletDetailsStateFlow : StateFlow<OutletDetailsState> = outletDetailsState

    /**
     * Holds the last Failure or response until clearStateValue resets it to Ideal.
     */
    private val _associationState: MutableStateFlow<AssociationState> = MutableStateFlow(AssociationState.Ideal)
    @JvmField
    val associationState: MutableStateFlow<AssociationState> = _associationState
    val associationStateFlow : StateFlow<AssociationState> = associationState

    private val _smartDeviceScanState: MutableStateFlow<SmartDeviceScanState> = MutableStateFlow(SmartDeviceScanState.Ideal)
    /**
     * Internal so that StartScanCallback can write it; the getter returns the same backing flow on
     * every read.
     */
    internal val smartDeviceScanState: MutableStateFlow<SmartDeviceScanState> get() = _smartDeviceScanState
    val smartDeviceScanStateFlow : StateFlow<SmartDeviceScanState> = smartDeviceScanState

    val lastSelection : MutableStateFlow<Any?> = MutableStateFlow(null)

    /**
     * Kept so startScan can stop the previous scanner before making a new one; it is null until
     * the first scan.
     */
    var scanner: BluetoothLeScanner? = null

    init {

        // The base URL depends on the saved prefix index, and it is read once here, when the model
        // is built.
        val baseUrl: String =
            Config.getBaseURL(application, DPreferences.getPrefix_Index(application))
        repository = AssetTypeSelectionRepository().apply {
            // The !! makes construction throw if getInstance returns null; create is then called
            // with the base URL.
            this.apiClient = ApiClient.getInstance()!!
            apiClient?.create(baseUrl)
        }

    }

    /**
     * Publishes asset types to assetTypeState. Offline it gives Failure with the localized
     * no-internet text; otherwise Loading, then the response if its success flag is set, or else
     * Failure with the server message or the network error message.
     */
    fun getAssetTypes(){
        // Preferences are read before the coroutine starts; a null value makes the !! below throw
        // inside the coroutine after Loading is already set.
        val bdToken = DPreferences.getBdToken(application)
        val clientCode = DPreferences.getClientCode(application)

        // StateFlow value writes are thread-safe, so setting them from IO is seen by collectors on
        // any thread.
        viewModelScope.launch(Dispatchers.IO) {
            if (!Utils.isNetworkAvailable(application.applicationContext)) { // with no internet
                val msg : String = language.value.get(
                    "CheckInternet",
                    "No internet connection. Check your network and try again.")
                // Offline, Loading is never set and no request is sent.
                assetTypeState.value = AssetTypeState.Failure(msg)
                return@launch
            }
            assetTypeState.value = AssetTypeState.Loading

            when (val response =
                repository.getAssetType(
                    bdToken = bdToken!!,
                    clientCode = clientCode!!
                )) {
                is NetworkResponse.Success -> {
                    // This shadows the outer response; the cast throws ClassCastException if
                    // Success.data is not an AssetTypeResponse.
                    val response: AssetTypeResponse =
                        response.data as AssetTypeResponse
                    if (response.success) {
                        assetTypeState.value =
                            AssetTypeState.AssetTypeResponseState(response)
                    } else {
                        // A reply that arrived with success false ends in the same Failure state
                        // as a transport error, carrying the server's message.
                        assetTypeState.value =
                            AssetTypeState.Failure(response.message)
                    }
                }
                is NetworkResponse.Error -> {
                    assetTypeState.value =
                        AssetTypeState.Failure(response.errorMessage)
                }
            }
        }
    }

    /**
     * Works like getAssetTypes but needs no client code, and reports offline as its own NoInternet
     * state instead of Failure.
     */
    fun getOutletDetails(outletCode: String) {
        val bdToken = DPreferences.getBdToken(application)

        viewModelScope.launch(Dispatchers.IO) {
            if (!Utils.isNetworkAvailable(application.applicationContext)) { // with no internet
                val msg : String = language.value.get(
                    "CheckInternet",
                    "No internet connection. Check your network and try again.")
                outletDetailsState.value = OutletDetailsState.NoInternet(msg)
                return@launch
            }
            outletDetailsState.value = OutletDetailsState.Loading

            when (val response =
                repository.getOutletDetails(
                    bdToken = bdToken!!,
                    outletCode = outletCode
                )) {
                is NetworkResponse.Success -> {
                    val response: OutletDetailsResponse =
                        response.data as OutletDetailsResponse
                    if (response.success) {
                        outletDetailsState.value =
                            OutletDetailsState.OutletDetailsResponseState(response)
                    } else {
                        // A failed reply whose message contains this exact, case-sensitive text
                        // becomes NoDataFound, so the screen can treat an unknown outlet apart
                        // from other errors; any other wording becomes a plain Failure.
                        if (response.message.contains("No outlet data found")) {
                            outletDetailsState.value = OutletDetailsState.NoDataFound
                        } else {
                            outletDetailsState.value =
                                OutletDetailsState.Failure(response.message)
                        }
                    }
                }
                is NetworkResponse.Error -> {
                    outletDetailsState.value =
                        OutletDetailsState.Failure(response.errorMessage)
                }
            }

        }
    }

    /**
     * Associates the request's device with the barcodes typed or scanned on the screen.
     */
    fun postCreateAssociationData(requestData: AssociationRequest?, assetBarcode: String, customerTag: String) {
        // A null request is ignored: no request is sent and no state changes.
        if (requestData == null) return
        // The request is changed in place, so the caller's reference also carries the new
        // barcodes.
        requestData.assetBarcode = assetBarcode
        requestData.customerTagBarcode = customerTag
        callAssociation(requestData)
    }

    /**
     * Scans for the request's device, whose RSSI the association screen shows: StartScanCallback
     * reports it by serial number (Wellington) or MAC address (SyosBeacon). A scan already running
     * is dropped first.
     */
    fun startScan(associationRequest: AssociationRequest) {
        scanner?.stopScanDeviceWithoutCallback()
        // Loading is set before the scanner exists; from here only the callback moves it to
        // DeviceFound, Ideal or Failure.
        smartDeviceScanState.value = SmartDeviceScanState.Loading
        scanner = BluetoothLeScanner(TAG, application, ScanType.SmartDevices, true,
            StartScanCallback(associationRequest.smartDeviceSN, this, associationRequest.macAddress))
        scanner?.startScanDevice()
    }

    /**
     * Back to no association result, once its dialog is closed.
     */
    fun clearStateValue() {
        associationState.value = AssociationState.Ideal
    }

    /**
     * Sends the association. On a success reply it clears the device's notification and
     * ghost-cooler history, then publishes AssociationResponseState. A reply with success false
     * becomes Failure with message and code, e.g. message "Denied" and code 7 give "Denied (7)".
     */
    fun callAssociation(associationRequest: AssociationRequest) {
        val bdToken = DPreferences.getBdToken(application)
        val clientCode = DPreferences.getClientCode(application)

        viewModelScope.launch(Dispatchers.IO) {

            if (!Utils.isNetworkAvailable(application.applicationContext)) { // with no internet
                val msg : String = language.value.get(
                    "CheckInternet",
                    "No internet connection. Check your network and try again.")
                associationState.value = AssociationState.Failure(msg)
                return@launch
            }
            associationState.value = AssociationState.Loading

            when (val response = this@AssociationViewModel.repository.callAssociation(bdToken!!,
                clientCode!!, associationRequest)) {
                is NetworkResponse.Success -> {
                    val response : BaseResponse = response.data as BaseResponse
                    if (response.success) {

                        // Cancel notification
                        with(application.getSystemService(
                            Context.NOTIFICATION_SERVICE) as NotificationManager) {
                            // Id 1 is kept when the type id is 0, or when another type has neither
                            // a serial nor a MAC.
                            var notficationId = 1
                            var serialNumber:String = associationRequest.smartDeviceSN.toString()
                            var smartDeviceTypeID:Int = associationRequest.smartDeviceTypeId.toInt()
                            var macAddress:String = associationRequest.macAddress.toString()
                            // The id is worked out while holding UploadDataService.serviceLock, so
                            // this runs one at a time with any code that locks the same object;
                            // cancel runs after the lock is released.
                            synchronized(UploadDataService.serviceLock) {
                                when(smartDeviceTypeID){
                                    // no device type: keep the default id
                                    0 -> {}
                                    // Wellington types use the serial's hashCode, so the same
                                    // serial always maps to the same id; cancel(id) removes only a
                                    // notification posted under that id with no tag.
                                    SmartDeviceType.Wellington.smartDeviceTypeId.toInt(), SmartDeviceType.WellingtonClick.smartDeviceTypeId.toInt() -> notficationId = serialNumber.hashCode()
                                    // SyosBeacon uses the MAC with colons removed: "AA:BB:CC"
                                    // hashes as "AABBCC", while upper and lower case still give
                                    // different ids.
                                    SmartDeviceType.SyosBeacon.smartDeviceTypeId.toInt() -> notficationId = macAddress.replace(":","").hashCode()
                                    else->{
                                        // Other types prefer the serial and fall back to the MAC.
                                        if (!TextUtils.isEmpty(serialNumber)) {
                                            notficationId = serialNumber.hashCode()
                                        } else if (!TextUtils.isEmpty(macAddress)) {
                                            notficationId = macAddress.replace(":","").hashCode()
                                        }
                                    }
                                }

                            }
                            // Cancelling an id that has no posted notification does nothing.
                            this.cancel(notficationId)
                        }

                        // Remove Ghost Coolers data from Local DB
                        if (associationRequest.smartDeviceTypeId == SmartDeviceType.Wellington.smartDeviceTypeId.toInt() || associationRequest.smartDeviceTypeId == SmartDeviceType.WellingtonClick.smartDeviceTypeId.toInt()) {
                            // Rows match on the exact serial and isGhostCooler "1"; an empty
                            // serial skips the query.
                            if (!TextUtils.isEmpty(associationRequest.smartDeviceSN)) {
                                try {
                                    val history = SqLiteLogHistory()
                                    val where = "SerialNumber = ? AND isGhostCooler = ?"
                                    // The values are bound to the ? placeholders rather than
                                    // written into the selection string.
                                    val tuple = history.list(
                                        application, 0, where, arrayOf(
                                            associationRequest.smartDeviceSN,
                                            "1"
                                        )
                                    )
                                    // A null result is treated as no rows.
                                    if (tuple != null) {
                                        for (tdHis in tuple) {
                                            // Rows are deleted one by one, and each delete result
                                            // is logged next to the serial and row id.
                                            MyBugfender.Log.i(TAG, tdHis.serialNumber + " (" + tdHis.id + ")  Ghost Cooler Deleted : " + tdHis.delete(application))
                                        }
                                    }
                                } catch (ex: java.lang.Exception) {
                                    // Any exception while listing or deleting is logged and
                                    // swallowed, so a cleanup failure never stops the success
                                    // state from being published; rows already deleted stay
                                    // deleted.
                                    MyBugfender.Log.e(TAG, ex)
                                }
                            }
                        } else if(associationRequest.smartDeviceTypeId == SmartDeviceType.SyosBeacon.smartDeviceTypeId.toInt()){
                            // SyosBeacon rows match the MAC exactly as given in the request,
                            // colons included, unlike the notification id; any other type skips
                            // cleanup.
                            if (!TextUtils.isEmpty(associationRequest.macAddress)) {
                                try {
                                    val history = SqLiteLogHistory()
                                    val where = "MacAddress = ? AND isGhostCooler = ?"
                                    val tuple = history.list(
                                        application, 0, where, arrayOf(
                                            associationRequest.macAddress,
                                            "1"
                                        )
                                    )
                                    if (tuple != null) {
                                        for (tdHis in tuple) {
                                            MyBugfender.Log.i(TAG, tdHis.macAddress + " (" + tdHis.id + ")  Ghost Cooler Deleted : " + tdHis.delete(application))
                                        }
                                    }
                                } catch (ex: java.lang.Exception) {
                                    MyBugfender.Log.e(TAG, ex)
                                }
                            }
                        }

                        // Set only after both cleanups, so observers see the result once local
                        // data is already updated.
                        associationState.value =
                            AssociationState.AssociationResponseState(response)
                    } else {
                        // Server message and code are joined here, unlike the other Failures,
                        // which carry only a message.
                        val msg : String = response.message + " (" + response.code + ")"
                        associationState.value = AssociationState.Failure(msg)
                    }
                } is NetworkResponse.Error -> {
                // A transport error carries the error message from the repository unchanged.
                associationState.value =
                    AssociationState.Failure(response.errorMessage)
            }
            }
        }
    }

}
