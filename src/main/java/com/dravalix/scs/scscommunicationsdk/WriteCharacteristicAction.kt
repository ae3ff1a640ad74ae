/*
 * Wraps one writeCharacteristic call on the given GATT as a deferred action that returns the
 * call's result.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

class WriteCharacteristicAction(val gatt: BluetoothGatt, val characteristic: BluetoothGattCharacteristic) : () -> Any {
    override fun invoke(): Any = gatt.writeCharacteristic(characteristic)
}
