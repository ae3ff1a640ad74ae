/*
 * A DeviceFrame whose every answer is fixed: namespace "FFFFFF", instance "FFFF", firmware version
 * 0, history never read and no descriptor. putInsCoolerInfo leaves the JSON unchanged, and the
 * peripheral comes from a field the class never assigns.
 */
package com.jalbevel.blesdk.utils.firmware;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;
import com.jalbevel.blesdk.utils.DeviceFrame;
import com.jalbevel.blesdk.utils.SyosDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fake device frame to use maintenance services
 */
public class MaintenanceFrame implements DeviceFrame {

    private BluetoothPeripheral peripheral;

    @Override
    public String getNamespaceId() {
        return "FFFFFF";
    }

    @Override
    public String getInstanceId() {
        return "FFFF";
    }

    @Override
    public boolean isHistoryRead() {
        return false;
    }

    @Override
    public SyosDescriptor getDescriptor() {
        return null;
    }

    @Override
    public int getFirmwareVersion() {
        return 0;
    }

    @Override
    public byte[] getPayload() {
        // A new array is returned on each call, so callers always get sixteen zero bytes they may
        // modify.
        return new byte[16];
    }


    @Override
    public void putInsCoolerInfo(JSONObject d) throws JSONException { }

    @Override
    public BluetoothPeripheral getPeripheral() {
        return peripheral;
    }
}
