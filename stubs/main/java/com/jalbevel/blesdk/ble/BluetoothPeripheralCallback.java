/*
 * Stand-in for the renamed outside BLE library (com.jalbevel.blesdk.ble), which no registry serves:
 * the two events HistoryManager and HistoryDownloadTask override.
 */
package com.jalbevel.blesdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/** Peripheral events, delivered on the peripheral's callback handler. */
public abstract class BluetoothPeripheralCallback {

    /** The link is up and the services are known. */
    public void onServicesDiscovered(BluetoothPeripheral peripheral) {
    }

    /** A read finished (with its status) or a notification arrived (SUCCESS). */
    public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) {
    }
}
