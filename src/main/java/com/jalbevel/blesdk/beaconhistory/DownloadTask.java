/*
 * Unit of download work: downloadData runs the transfer, and onCharacteristicChanged receives
 * notifications while the task is current.
 */
package com.jalbevel.blesdk.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.jalbevel.blesdk.utils.SyncGatt;

interface DownloadTask {
        void downloadData(SyncGatt gatt) throws Exception;
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
