package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothGatt

// Disconnects the given GATT client
class DisconnectGattAction(val gatt: BluetoothGatt) : () -> Unit {
    override fun invoke() {
        // Disconnects only; the client stays open until closed.
        gatt.disconnect()
    }
}
