package com.dravalix.scs.scscommunicationsdk

// Closes the peripheral's GATT client, if one is open
class CloseGattCleanupAction(val peripheral: BleManager) : () -> Unit? {
    /**
     * Returns null when no GATT client exists, so nothing is closed.
     */
    override fun invoke(): Unit? {
        return peripheral.gatt?.close()
    }
}
