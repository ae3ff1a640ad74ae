/*
 * Closeable entry point that connects a cooler from a scanned device, reports identifiers-file
 * status and SDK version, and builds scanned-device records.
 */
package com.dravalix.scs.scscommunicationsdk;

import android.bluetooth.BluetoothDevice;

import java.io.Closeable;
import java.security.NoSuchAlgorithmException;

public interface SCSCommunication extends Closeable {
    SCSCooler connectCooler(SCSScannedBluetoothDevice info);

    SCSLoadIdentifiersFileStatus getIdentifiersFileStatus();

    String getSdkVersion();

    /**
     * Declares NoSuchAlgorithmException, so every caller must handle or rethrow it.
     */
    ScannedBluetoothDeviceImpl createAuthorisation(BluetoothDevice device, String deviceName, int rssi, long createdTime) throws NoSuchAlgorithmException;
}
