/*
 * Wraps one writeDescriptor call on the given GATT as a deferred action that returns its result.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor

class WriteDescriptorAction(val gatt: BluetoothGatt, val descriptor: BluetoothGattDescriptor) : () -> Any {
    override fun invoke(): Any = gatt.writeDescriptor(descriptor)
}
