/*
 * Callable that turns on local notification delivery for the characteristic; it sets only the
 * client-side flag and writes no descriptor to the device.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

// Enables notifications for the characteristic
class SetNotificationAction(
    val gatt: BluetoothGatt,
    val characteristic: BluetoothGattCharacteristic
) : () -> Boolean {
    override fun invoke(): Boolean {
        return gatt.setCharacteristicNotification(characteristic, true)
    }
}
