/*
 * A callable that opens the GATT connection and returns the new client, or null when the connect
 * call yields none.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

// Connects to the device's GATT server over LE
class ConnectGattAction(val device: BluetoothDevice, val context: Context, val peripheral: BleManager) : () -> BluetoothGatt? {
    override fun invoke(): BluetoothGatt? {
        // autoConnect is false, so this is a direct connect; connection events go to the
        // peripheral's shared gattCallback.
        return device.connectGatt(context, false, peripheral.gattCallback, BluetoothDevice.TRANSPORT_LE)
    }
}
