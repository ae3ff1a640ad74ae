package com.brivotec.carelbtlesdk.utils;

import android.content.Context;

import com.zendeto.androidlelibrary.ble.BluetoothUtils;

/**
 * This class holds only static helpers. The adapter check itself lives in BluetoothUtils.
 */
public class BrivotecBluetoothUtils {

    /**
     * The same check as the app's BluetoothUtils.isBluetoothOn, which it hands on to.
     */
    public static boolean isBluetoothOn(Context context) {
        return BluetoothUtils.isBluetoothOn(context);
    }
}
