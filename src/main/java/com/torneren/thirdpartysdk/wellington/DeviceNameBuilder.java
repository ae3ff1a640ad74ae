/*
 * Appends a device's name and then a status string to the caller's builder, and returns all of its
 * text, earlier contents included.
 */
package com.torneren.thirdpartysdk.wellington;

import com.zendeto.androidlelibrary.ble.SmartDevice;

public abstract class DeviceNameBuilder {

    public static String appendDeviceName(SmartDevice smartDevice, StringBuilder builder, String deviceStatus){
        builder.append(smartDevice.getName());
        builder.append(deviceStatus);
        return builder.toString();
    }
}
