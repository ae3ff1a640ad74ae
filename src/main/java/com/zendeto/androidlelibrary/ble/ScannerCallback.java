/*
 * Callbacks for a BLE scan: one for a failure code, one for each device found (with its store,
 * model and bond flag), and one when the scan finishes.
 */
package com.zendeto.androidlelibrary.ble;

import android.content.Context;

public interface ScannerCallback {

    void onScanFailed(final int errorCode);

    void onDeviceFound(final BluetoothLeScanner scanner,final BluetoothLeDeviceStore deviceStore, final SmartDevice smartDevice, final Context context, boolean isBonded, final SmartDeviceModel smartDeviceModel);

    void onScanFinished(final BluetoothLeScanner scanner,final BluetoothLeDeviceStore deviceStore, final Context context, boolean isBonded);
}
