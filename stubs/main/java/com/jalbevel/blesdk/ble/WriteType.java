/*
 * Stand-in for the renamed outside BLE library (com.jalbevel.blesdk.ble), which no registry serves:
 * the write type HistoryDownloadTask uses.
 */
package com.jalbevel.blesdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public enum WriteType {
    WITH_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

    public final int writeType;

    WriteType(int writeType) {
        this.writeType = writeType;
    }
}
