/*
 * Defines the states of a smart-device scan: Ideal, Loading, Failure with a message, and
 * DeviceFound, whose device may be null.
 */
package com.melretia.vhlite.ui.association.state

import com.zendeto.androidlelibrary.ble.SmartDevice

sealed class SmartDeviceScanState {
    data object Ideal : SmartDeviceScanState()
    data object Loading : SmartDeviceScanState()
    class Failure(val message: String) : SmartDeviceScanState()
    class DeviceFound(val device: SmartDevice?) : SmartDeviceScanState()
}
