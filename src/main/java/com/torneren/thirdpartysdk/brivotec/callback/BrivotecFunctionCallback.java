/*
 * Results of device commands: whether setting a new password or the time stamp succeeded, and a
 * notice that a password failed.
 */
package com.torneren.thirdpartysdk.brivotec.callback;

import com.zendeto.androidlelibrary.ble.SmartDevice;

public interface BrivotecFunctionCallback {

    void onNewPasswordSet(SmartDevice brivotecBleDevice, boolean success);

    void onTimeStampChanged(SmartDevice brivotecBleDevice, boolean success);

    void isPasswordFailed(SmartDevice brivotecBleDevice);

}
