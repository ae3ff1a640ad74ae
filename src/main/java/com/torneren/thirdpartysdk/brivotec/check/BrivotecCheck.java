/*
 * Checks whether a BLE scan result comes from a supported device and returns the answer in a
 * parcelable model that defaults to invalid.
 */
package com.torneren.thirdpartysdk.brivotec.check;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.brivotec.carelbtlesdk.utils.Utils;

public class BrivotecCheck {


    public synchronized static BrivotecDeviceModel isValid(Context ctx, ScanResult result) {
        BrivotecDeviceModel brivotecDeviceModel = new BrivotecDeviceModel();
        try {
            // getScanRecord() can return null. The exception that follows, like any exception
            // thrown by the SDK check, is caught and yields the default invalid model.
            if (Utils.isBrivotecDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes())) {
                brivotecDeviceModel.setValidDevice(true);
                return brivotecDeviceModel;
            } else {
                return brivotecDeviceModel;
            }
        } catch (Exception e) {

            e.printStackTrace();
            return brivotecDeviceModel;

        }
    }
}
