/*
 * Listener for connection state changes, download start or end and text messages from a device,
 * plus the password and time-stamp results inherited from the function callback.
 */
package com.torneren.thirdpartysdk.brivotec.callback;

import com.zendeto.androidlelibrary.ble.SmartDevice;

public interface BrivotecCallback extends BrivotecFunctionCallback {

    void onBrivotecConnectionStateChanged(SmartDevice brivotecBleDevice, boolean isConnected, boolean isDownloadOnly, boolean isScan);

    void onBrivotecDownloading(SmartDevice brivotecBleDevice, boolean isStarted);

    void onBrivotecCoolerMessage(SmartDevice brivotecBleDevice, String message);

}
