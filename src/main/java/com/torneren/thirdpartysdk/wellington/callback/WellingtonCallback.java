/*
 * Declares the listener contract for per-device events. Every callback names the SmartDevice it
 * concerns, and the other arguments carry status flags, serial numbers, or a cooler event with a
 * message.
 */
package com.torneren.thirdpartysdk.wellington.callback;

import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCommunicationEvent;

public interface WellingtonCallback {

    void onWellingtonConnectionStateChanged(SmartDevice smartDevice, boolean interrogationStatus, boolean connectionStatus, boolean authenticationStatus, boolean idStatus);

    /**
     * Passes the old and new serial numbers together with a single outcome flag.
     */
    void onWellingtonIdentifierUpdating(SmartDevice smartDevice, String currentDeviceSerialNumber, String newDeviceSerialNumber, boolean status);

    void onWellingtonDownloading(SmartDevice smartDevice, boolean status);

    void onWellingtonCoolerMessage(SmartDevice smartDevice, SCSCoolerCommunicationEvent coolerCommunicationEvent,String message);
}
