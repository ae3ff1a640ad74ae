/*
 * Holds one discovered GATT characteristic in a public field, with a plain getter and setter.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Wraps one discovered GATT characteristic.
 */
public class BrivotecBLECharacteristic {
    public BluetoothGattCharacteristic characteristic;

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }
}
