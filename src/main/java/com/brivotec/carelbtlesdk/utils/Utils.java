package com.brivotec.carelbtlesdk.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEManager;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * The SDK's own helpers. hexToBytes and WriteString do what the same-named methods of
 * com.zendeto.androidlelibrary.config.Utils do.
 */
public class Utils {

    /**
     * "00:0A:5C..." or "000A5C...": the separators are dropped.
     */
    public static byte[] hexToBytes(String str) throws NumberFormatException {
        str = str.replace(":", "");
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * (i + 1)), 16);
        }
        return bytes;
    }

    public static synchronized boolean WriteString(String filePath, String data) {
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePath))) {
            writer.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Debug trace of the link traffic.
     */
    public static void addToFile(Context context, String text) {
        Log.d("BRIVOTEC_BLE_DEMO", text);
    }

    /**
     * A controller is known by the vendor's MAC prefix, the one whose bonds the SDK removes.
     */
    public static boolean isBrivotecDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        return device != null && device.getAddress() != null
                && device.getAddress().trim().toUpperCase().startsWith(BrivotecBLEManager.MACPREFIX);
    }
}
