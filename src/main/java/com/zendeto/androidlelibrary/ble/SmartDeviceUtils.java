/*
 * Holds the GATT UUIDs for a command service and its notify and command characteristics, and
 * checks scanned devices. isValid first fills the model's Eddystone namespace and instance from
 * the scan record's service data via parseEddystoneUid. It then passes the device, RSSI, prefix
 * set and raw record bytes to OtherDeviceCheck.isValid and returns that call's model. Errors while
 * parsing are logged and do not stop the check.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;

import com.bugfender.sdk.MyBugfender;
import com.torneren.thirdpartysdk.general.OtherDeviceCheck;

import java.util.Map;
import java.util.UUID;

public final class SmartDeviceUtils {

    private static final String logTag = SmartDeviceUtils.class.getSimpleName();

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final UUID CommandService = UUID.fromString("81469e83-ef6f-42af-b1c6-f339dbdce2ea");

    public final static UUID NotifyCharacteristic =
            UUID.fromString("8146c201-ef6f-42af-b1c6-f339dbdce2ea");

    public final static UUID CommandCharacteristic =
            UUID.fromString("8146c203-ef6f-42af-b1c6-f339dbdce2ea");

    public static final ParcelUuid eddystoneService = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");

    public static void setMacAddressPrefixCheck(boolean macAddressPrefixCheck) {

    }

    /**
     * Synchronized on the instance, so calls made through one SmartDeviceUtils object run one at a
     * time.
     */
    synchronized public SmartDeviceModel isValid(Context context, boolean logEnable, ScanResult result, String macAddressPrefixSet, BluetoothDevice device, int rssi, SmartDeviceModel model) {
        try {
            device.getAddress();
            ScanRecordParsing parsing = model.getScanRecordParsing();
            parseEddystoneUid(model, parsing);
        } catch (Exception ex) {
            MyBugfender.Log.e(logTag, ex);
        }
        // This runs even when the Eddystone step above threw, because that exception is caught and
        // only logged.
        return OtherDeviceCheck.isValid(context, logEnable, result, macAddressPrefixSet, device, rssi, model.getScanRecordParsing().scanRecordBytes, model);
    }

    public static void parseEddystoneUid(SmartDeviceModel model, ScanRecordParsing parsing) {
        if (parsing == null) return;
        try {
            // Eddystone frames appear in the service data map under this service UUID, and all
            // other service data entries are ignored.
            ParcelUuid eid = eddystoneService;
            Map<ParcelUuid, byte[]> data = parsing.serviceData;
            byte[] ret = null;
            if (data != null && eid != null) {
                ret = data.get(eid);
            }
            byte[] value = ret;
            if (value != null && value.length > 0) {
                // Only frame type 0x00 (UID) is decoded, and any other frame type leaves the model
                // untouched. Byte 1 is skipped.
                if (value[0] == (byte) 0x00) {
                    // Type 0: UID
                    String namespace = "";
                    String namespaceUuid = "";
                    // Bytes 2 to 11 form the 10-byte namespace, and each byte becomes two
                    // lowercase hex digits, so (byte) 0xAB gives "ab", not a sign-extended value.
                    for (int index = 2; index < 12; index++) {
                        namespace += String.format("%02x", value[index]);
                        // namespaceUuid gets bytes 2 to 5, then the fixed "-0000-0000-0000-"
                        // groups, then bytes 6 to 11, which gives the 8-4-4-4-12 layout of a UUID
                        // string.
                        if (index == 6) {
                            namespaceUuid += "-0000-0000-0000-";
                        }
                        namespaceUuid += String.format("%02x", value[index]);
                    }
                    String instance = "";
                    // Bytes 12 to 17 form the 6-byte instance. A frame shorter than 18 bytes
                    // throws an index exception in these loops, which is caught below, and neither
                    // string is set on the model.
                    for (int index = 12; index < 18; index++) {
                        instance += String.format("%02x", value[index]);
                    }
                    model.setEddyStoneNameSpace(namespace);
                    model.setEddyStoneInstance(instance);
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(logTag, ex);
        }
    }

}
