package com.torneren.thirdpartysdk.general;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.dordelix.sdk.DordelixDeviceConnect;
import com.dravalix.scs.scscommunicationsdk.SCSCommunication;
import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;
import com.jalbevel.blesdk.utils.BeaconFrame;
import com.torneren.thirdpartysdk.brivotec.check.BrivotecCheck;
import com.torneren.thirdpartysdk.brivotec.check.BrivotecDeviceModel;
import com.torneren.thirdpartysdk.nexo.check.DordelixDeviceModel;
import com.torneren.thirdpartysdk.sellavia.check.SellaviaCheck;
import com.torneren.thirdpartysdk.wellington.SCSUtils;
import com.torneren.thirdpartysdk.wellington.check.WellingtonDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.config.DPreferences;

import java.security.NoSuchAlgorithmException;

/**
 * Classifies one scan result by vendor family, in the order of SmartDevice.BLETYPE. The first
 * family whose advertisement the result carries takes it: its vendor check decides whether the
 * device is valid, and a device of the family that its check refuses is a ghost. A result weaker
 * than the RSSI signal range setting, or of no known family, is left unclassified (neither valid
 * nor ghost).
 */
public final class OtherDeviceCheck {

    private static final String TAG = OtherDeviceCheck.class.getSimpleName();

    /**
     * The model passed in is always returned. It gets an OtherDeviceModel only when a family
     * matched and no check threw; an exception is logged and leaves the model without one.
     */
    public static SmartDeviceModel isValid(Context context, boolean logEnable, ScanResult result, String deviceName, BluetoothDevice device, int rssi, byte[] scanRecord, SmartDeviceModel model) {
        try {
            // A result equal to the range setting passes. Only weaker results are skipped, and
            // that happens before any vendor SDK is asked.
            if (rssi < DPreferences.getRSSISignalRange(context)) {
                return model;
            }
            OtherDeviceModel otherDeviceModel = new OtherDeviceModel();
            // The || order is the classification order. A later check runs only when every earlier
            // one declined, so a device matching two families goes to the first. Brivotec counts
            // only when already valid, so it never yields a ghost.
            if (isWellington(context, device, deviceName, rssi, otherDeviceModel)
                    || isSellavia(context, result, otherDeviceModel)
                    || isDordelix(result, deviceName, otherDeviceModel)
                    || isBrivotec(context, result, otherDeviceModel)) {
                // Only the matched family's model is set here, so isValid reflects that family's
                // check alone.
                otherDeviceModel.ghostDevice = !otherDeviceModel.isValid();
                model.setOtherDeviceModel(otherDeviceModel);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return model;
    }

    /**
     * An SCS cooler is one the SDK's communication authorises by its name; it is valid when the SDK
     * may read it or must update its identifiers. Without a communication (the SDK refused to
     * start) no device is one.
     */
    private static boolean isWellington(Context context, BluetoothDevice device, String deviceName, int rssi, OtherDeviceModel otherDeviceModel) throws NoSuchAlgorithmException {
        SCSCommunication communication = SCSUtils.getInstance(context);
        // Authorisation is asked afresh for every scan result, stamped with the current time. A
        // null result means the SDK did not take the device.
        SCSScannedBluetoothDevice found = communication == null ? null : communication.createAuthorisation(device, deviceName, rssi, System.currentTimeMillis());
        if (found == null) {
            return false;
        }
        otherDeviceModel.bletype = SmartDevice.BLETYPE.WELLINGTON_DEVICE;
        otherDeviceModel.wellingtonDeviceModel = new WellingtonDeviceModel();
        otherDeviceModel.wellingtonDeviceModel.setFoundBluetoothDevice(found);
        // A device that only needs an identifier update still counts as valid, so it is not marked
        // a ghost.
        otherDeviceModel.wellingtonDeviceModel.setValidDevice(found.isValid() || found.isIdentifierUpdateRequired());
        return true;
    }

    /**
     * A SYOS beacon carries manufacturer data 0x59; it is valid when the SDK reads its frame with
     * the keys installed.
     */
    private static boolean isSellavia(Context context, ScanResult result, OtherDeviceModel otherDeviceModel) {
        ScanRecord record = result.getScanRecord();
        // A result with no scan record cannot match this family or the Dordelix one.
        if (record == null || record.getManufacturerSpecificData(BeaconFrame.MANUFACTURER_ID) == null) {
            return false;
        }
        otherDeviceModel.bletype = SmartDevice.BLETYPE.SYOS_DEVICE;
        otherDeviceModel.sellaviaDeviceModel = SellaviaCheck.isValid(context, result);
        return true;
    }

    /**
     * A Nexo device advertises the Dordelix service and its Dordelix id as its name; one with no
     * name has no id and is not valid.
     */
    private static boolean isDordelix(ScanResult result, String deviceName, OtherDeviceModel otherDeviceModel) {
        ScanRecord record = result.getScanRecord();
        if (record == null || record.getServiceUuids() == null
                || !record.getServiceUuids().contains(new ParcelUuid(DordelixDeviceConnect.SERVICE))) {
            return false;
        }
        otherDeviceModel.bletype = SmartDevice.BLETYPE.DORDELIX_DEVICE;
        otherDeviceModel.dordelixDeviceModel = new DordelixDeviceModel();
        // An empty name is stored as null, which OtherDeviceModel.isValid reads as not valid, so
        // the device becomes a ghost.
        otherDeviceModel.dordelixDeviceModel.dordelixId = TextUtils.isEmpty(deviceName) ? null : deviceName;
        return true;
    }

    /**
     * Brivotec controllers are known by the vendor's MAC prefix alone.
     */
    private static boolean isBrivotec(Context context, ScanResult result, OtherDeviceModel otherDeviceModel) {
        BrivotecDeviceModel brivotecDeviceModel = BrivotecCheck.isValid(context, result);
        // A result the Brivotec check refuses falls through to no family rather than being marked
        // a ghost.
        if (!brivotecDeviceModel.isValidDevice()) {
            return false;
        }
        otherDeviceModel.bletype = SmartDevice.BLETYPE.BRIVOTEC_DEVICE;
        otherDeviceModel.brivotecDeviceModel = brivotecDeviceModel;
        return true;
    }
}
