package com.dravalix.scs.scscommunicationsdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcelable;

/**
 * Interface holding information about a Bluetooth device returned from a scan.
 */
public interface SCSScannedBluetoothDevice extends Parcelable {

    /**
     * Returns true if this device has valid data.
     *
     * @return True if this device has valid data.
     */
    boolean isValid();

    /**
     * Returns the MAC address of this Bluetooth device.
     *
     * @return The MAC address of this Bluetooth device.
     */
    String getAddress();

    /**
     * Returns the signal strength in RSSI of this Bluetooth device.
     *
     * @return The signal strength in RSSI of this Bluetooth device.
     */
    int getRssi();

    /**
     * Returns true if this device is connectable.
     *
     * @return True if this device is connectable.
     */
    boolean isConnectable();

    /**
     * Returns the the battery level of this Bluetooth device.
     *
     * @return The battery level of this Bluetooth device.
     */
    int getBatteryLevel();

    /**
     * Returns the Bluetooth device.
     *
     * @return The Bluetooth device.
     */
    BluetoothDevice getBluetoothDevice();
}
