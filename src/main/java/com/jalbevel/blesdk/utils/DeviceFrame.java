/*
 * Shared view of BatteryFrame, BeaconFrame and BeaconFrameV2: descriptor-derived identity, the
 * CRC-prefixed payload, the source peripheral, and export of cooler fields into a JSON object.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

import org.json.JSONException;
import org.json.JSONObject;

public interface DeviceFrame {

    SyosDescriptor getDescriptor();

    int getFirmwareVersion();

    String getInstanceId();

    String getNamespaceId();

    byte[] getPayload();

    BluetoothPeripheral getPeripheral();

    boolean isHistoryRead();

    void putInsCoolerInfo(JSONObject root) throws JSONException;

}
