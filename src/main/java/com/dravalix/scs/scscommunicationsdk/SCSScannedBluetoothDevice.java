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
     * Returns the name this Bluetooth device was scanned with.
     *
     * @return The name this Bluetooth device was scanned with.
     */
    String getBluetoothDeviceName();

    /**
     * Returns the signal strength in RSSI of this Bluetooth device.
     *
     * @return The signal strength in RSSI of this Bluetooth device.
     */
    int getRssi();

    /**
     * Returns true if the identifiers file lists this device, so its identifiers are to be updated.
     *
     * @return True if the identifiers file lists this device.
     */
    boolean isIdentifierUpdateRequired();

    /**
     * Returns the bottler id in this Bluetooth device's name.
     *
     * @return The bottler id in this Bluetooth device's name.
     */
    int getBottlerId();

    /**
     * Returns the Bluetooth device.
     *
     * @return The Bluetooth device.
     */
    BluetoothDevice getBluetoothDevice();
}
