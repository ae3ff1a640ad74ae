package com.brivotec.carelbtlesdk.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEManager;

/**
 * The SDK's own helpers; its callers use com.zendeto.androidlelibrary.config.Utils for hexToBytes
 * and WriteString.
 */
public class Utils {

    /**
     * Debug trace of the link traffic.
     */
    public static void addToFile(Context context, String text) {
        // context is not used; the text goes to logcat only, never to a file.
        Log.d("BRIVOTEC_BLE_DEMO", text);
    }

    /**
     * A controller is known by the vendor's MAC prefix, the one whose bonds the SDK removes.
     */
    public static boolean isBrivotecDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Only the address is tested, and rssi and scanRecord are ignored. The address is trimmed
        // and upper-cased before the prefix match.
        return device != null && device.getAddress() != null
                && device.getAddress().trim().toUpperCase().startsWith(BrivotecBLEManager.MACPREFIX);
    }
}
