/*
 * Stand-in for the renamed outside BLE library (com.jalbevel.blesdk.ble), which no registry serves:
 * only the members HistoryManager calls, written from its calls, over android.bluetooth.
 */
package com.jalbevel.blesdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

/** Hands out peripherals by MAC address; their callbacks run on the given handler. */
public class BluetoothCentralManager {
    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler callbackHandler;

    public BluetoothCentralManager(Context context, BluetoothCentralManagerCallback callback, Handler callbackHandler) {
        this.context = context.getApplicationContext();
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.callbackHandler = callbackHandler;
    }

    public BluetoothPeripheral getPeripheral(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address))
            throw new IllegalArgumentException("Invalid address " + address);
        return new BluetoothPeripheral(context, adapter.getRemoteDevice(address), callbackHandler);
    }
}
