/*
 * Stand-in for the Nexo vendor SDK's device callback (no registry serves it): the methods its
 * caller implements. Called on the main thread.
 */
package com.dordelix.sdk.callback;

import com.dordelix.sdk.exception.DordelixBleError;
import com.dordelix.sdk.model.DordelixIdentifier;

public interface DordelixCallback {
    void onDeviceConnected(DordelixIdentifier dordelixIdentifier);

    void onDeviceDisconnected(DordelixIdentifier dordelixIdentifier);

    void onDataDownloaded(DordelixIdentifier dordelixIdentifier, boolean isDataCompleted, String data);

    void onDataProgress(DordelixIdentifier dordelixIdentifier, int progress, String message);

    void onUpdate(DordelixIdentifier dordelixIdentifier, String message);

    void onFWUpdate(DordelixIdentifier dordelixIdentifier, String message);

    void onUpdateRssi(DordelixIdentifier dordelixIdentifier, int rssi, int txPower, double distance, String message);

    void onLogUpdate(DordelixIdentifier dordelixIdentifier, String message);

    void onError(DordelixIdentifier dordelixIdentifier, DordelixBleError error);
}
