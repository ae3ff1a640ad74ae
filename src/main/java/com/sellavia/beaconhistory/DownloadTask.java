/*
 * One unit of work run on a shared connection, plus a hook that receives that connection's
 * characteristic notifications while it runs.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zaldaro.utils.SyncGatt;

interface DownloadTask {

    void downloadData(SyncGatt gatt) throws SyncGatt.Exception;

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

}
