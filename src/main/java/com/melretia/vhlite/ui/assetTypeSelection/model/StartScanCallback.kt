/*
 * Receives events from the scanner that startScan starts and writes them into the view model's
 * scan state. A found device counts only if it matches the request: a Wellington device by serial
 * number, a SyosBeacon by address, both compared without regard to case. The end of a scan resets
 * the state to Ideal, and a failure reports its error code.
 */
package com.melretia.vhlite.ui.assetTypeSelection.model

import android.content.Context
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel.Companion.TAG
import com.melretia.vhlite.ui.association.state.SmartDeviceScanState
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner
import com.zendeto.androidlelibrary.ble.ScannerCallback
import com.zendeto.androidlelibrary.ble.SmartDevice
import com.zendeto.androidlelibrary.ble.SmartDeviceModel

class StartScanCallback( val serialNumber: String,
                         val  viewModel: AssociationViewModel,
                         val deviceAddress: String) : ScannerCallback {

    override fun onDeviceFound(
        scanner: BluetoothLeScanner,
        deviceStore: BluetoothLeDeviceStore,
        device: SmartDevice?,
        context: Context,
        isNew: Boolean,
        scanModel: SmartDeviceModel
    ) {
        // Devices of other types or with another identifier are ignored; DeviceFound is written
        // again on each matching report.
        if (device?.bleType == SmartDevice.BLETYPE.WELLINGTON_DEVICE
            && device.serialNumber.equals(serialNumber, ignoreCase = true)) {
            MyBugfender.Log.i(TAG, "---- Found Same Wellington Device >> $device ----")
            viewModel.smartDeviceScanState.value =
                SmartDeviceScanState.DeviceFound(device)
        } else if (device?.bleType == SmartDevice.BLETYPE.SYOS_DEVICE
            && device.address.equals(deviceAddress, ignoreCase = true)) {
            MyBugfender.Log.i(TAG, "---- Found Same SyosBeacon Device >> $device ----")
            viewModel.smartDeviceScanState.value =
                SmartDeviceScanState.DeviceFound(device)
        }
    }

    override fun onScanFinished(
        scanner: BluetoothLeScanner,
        deviceStore: BluetoothLeDeviceStore,
        context: Context,
        isRefreshed: Boolean
    ) {
        MyBugfender.Log.i(TAG, "---- Stop Finish ----")
        // This also replaces any earlier DeviceFound, so the found device is no longer held in the
        // state once the scan ends.
        viewModel.smartDeviceScanState.value =
            SmartDeviceScanState.Ideal
    }

    override fun onScanFailed(errorCode: Int) {
        // For example, error code 2 gives "Scan failed : 2".
        viewModel.smartDeviceScanState.value = SmartDeviceScanState.Failure("Scan failed : $errorCode")
    }
}
