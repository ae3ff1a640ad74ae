/*
 * Callback told when a supported device connects and when a device disconnects.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;

public interface BrivotecBLEListener {
    void onSupportedDeviceConnected(BrivotecBLEDevice brivotecDevice);
    void onDeviceDisconnected(BrivotecBLEDevice brivotecDevice);
}
