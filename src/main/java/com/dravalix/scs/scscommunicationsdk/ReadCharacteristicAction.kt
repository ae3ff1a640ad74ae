/*
 * Wraps a single characteristic read request as a callable; true only means the request started,
 * and the value arrives through the GATT callback.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

// Requests a read of the characteristic
class ReadCharacteristicAction(
    val gatt: BluetoothGatt,
    val characteristic: BluetoothGattCharacteristic
) : () -> Boolean {
    override fun invoke(): Boolean {
        return gatt.readCharacteristic(characteristic)
    }
}
