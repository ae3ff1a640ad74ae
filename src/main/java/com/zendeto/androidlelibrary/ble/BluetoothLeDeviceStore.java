package com.zendeto.androidlelibrary.ble;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;

/**
 * The devices one scan found, by MAC address: the valid smart devices and, apart from them, the
 * ghost devices. The scan's worker fills it and its callbacks read it, so every access is
 * synchronized.
 */
public final class BluetoothLeDeviceStore {

    /**
     * Keyed by MAC address, so a later result for the same device replaces the earlier one.
     */
    private final Map<String, SmartDevice> devices = new HashMap<>();
    private final Map<String, SmartDevice> ghostDevices = new HashMap<>();
    /**
     * Starts empty with each store, and the scanner makes a new store per scan, so logging repeats
     * once per scan.
     */
    private final Set<String> macAddressListForLog = new HashSet<>();

    /**
     * True the first time an address is seen in this scan, so each device's scan record is
     * logged once.
     */
    public synchronized boolean getMacAddressListForLog(BluetoothLeDevice device) {
        return macAddressListForLog.add(device.getAddress());
    }

    public synchronized SmartDevice getSmartDevice(String macAddress) {
        return devices.get(macAddress);
    }

    public synchronized SmartDevice getGhostSmartDevice(String macAddress) {
        return ghostDevices.get(macAddress);
    }

    /**
     * Stores or replaces the device; a ghost that turned valid leaves the ghost list.
     */
    public synchronized void addDevice(Context context, boolean isWhitelistScan, SmartDevice smartDevice, SmartDeviceModel smartDeviceModel) {
        // A device that turns valid leaves the ghost map before it is stored as valid.
        ghostDevices.remove(smartDevice.getAddress());
        devices.put(smartDevice.getAddress(), smartDevice);
    }

    public synchronized void addGhostDevice(Context context, boolean isWhitelistScan, SmartDevice smartDevice, SmartDeviceModel smartDeviceModel) {
        // Stores or replaces the ghost entry for this address.
        ghostDevices.put(smartDevice.getAddress(), smartDevice);
    }
}
