/*
 * Unpairs bonded Bluetooth devices whose address starts with a fixed prefix by calling
 * BluetoothDevice's removeBond method by name through reflection. A null or empty set does
 * nothing. A failure on one device is logged as a warning and the loop goes on to the next device,
 * while any other failure is logged as an error.
 */
package com.torneren.thirdpartysdk.general;

import android.bluetooth.BluetoothDevice;

import com.bugfender.sdk.MyBugfender;

import java.lang.reflect.Method;
import java.util.Set;

public class OtherUtils {
    public static void removeBondedDevices(Set<BluetoothDevice> bondedDevices) {
        try {
            if (bondedDevices != null && bondedDevices.size() > 0) {
                // removeBond is called through reflection
                Class<?> btDeviceInstance = BluetoothDevice.class;
                Method removeBondMethod;

                for (BluetoothDevice device : bondedDevices) {
                    // trim() drops surrounding whitespace before the prefix check; devices with
                    // other addresses are left bonded.
                    if (device.getAddress().trim().startsWith("00:0A:5C")) {
                        try {
                            removeBondMethod = btDeviceInstance.getMethod(("remove" + "Bond"));
                            removeBondMethod.invoke(device);
                        } catch (final Exception e) {
                            MyBugfender.Log.w("OtherUtils", "Could not remove bond with device " + device.getAddress(), 2);
                        }
                    }
                }
            }
        } catch (final Exception e) {
            MyBugfender.Log.e("OtherUtils", e);
        }
    }
}
