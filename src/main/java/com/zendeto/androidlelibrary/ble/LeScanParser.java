/*
 * Turns one BLE scan result into an entry in the device store and, for devices kept in the main
 * list, a callback. The constructor only captures the scan inputs. run parses the scan record,
 * settles the device name, validates the device through SmartDeviceUtils and logs the outcome. It
 * then creates or refreshes a SmartDevice in the main store, records a ghost device, or refreshes
 * an already-stored device from an invalid scan. The store and callback come from the caller, so
 * repeated results for one address update the same stored SmartDevice.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;

import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;

/**
 * This class handle the complete scanned iBeacon data and parse it accordingly
 */
final class LeScanParser implements Runnable {

    /**
     * Prefix placed before the log text written by run.
     */
    public final String tag;
    public final BluetoothLeScanner scanner;
    public final BluetoothLeDeviceStore deviceStore;
    public final ScannerCallback callback;
    public final Context context;
    public final ScanType scanType;
    /**
     * Passed unchanged to validation, SmartDevice construction and the store; this class does not
     * read it itself.
     */
    public final boolean filterEnabled;
    public final ScanResult scanResult;
    /**
     * Remote BLE device found.
     */
    public final BluetoothDevice device;
    /**
     * RSSI of the scan result.
     */
    public final int rssi;
    /**
     * Scan record bytes
     */
    public final byte[] scanRecord;

    /**
     * Holds the name chosen in run; null until run reaches that step.
     */
    public String deviceName = null;

    /**
     * Only stores its arguments; nothing is parsed until run is called.
     */
    public LeScanParser(String tag,
                 BluetoothLeScanner scanner,
                 BluetoothLeDeviceStore deviceStore,
                 ScannerCallback callback,
                 Context context,
                 ScanType scanType,
                 boolean filterEnabled,
                 ScanResult scanResult,
                 BluetoothDevice device,
                 int rssi,
                 byte[] scanRecord) {
        this.tag = tag;
        this.scanner = scanner;
        this.deviceStore = deviceStore;
        this.callback = callback;
        this.context = context;
        this.scanType = scanType;
        this.filterEnabled = filterEnabled;
        this.scanResult = scanResult;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    @Override
    public final void run() {
        try {
            ScanRecordParsing scanRecordParsing = ScanRecordParsing.parse(scanRecord);
            // Prefer the name reported by the device over the one parsed from the scan record.
            if (!TextUtils.isEmpty(device.getName())) {
                scanRecordParsing.deviceName = device.getName();
            }
            // The name used for validation and logging: the device's own name when it is
            // non-empty, else the one parsed from the scan record, which may itself be empty or
            // null.
            deviceName = scanRecordParsing.deviceName;

            SmartDeviceModel smartDeviceModel = new SmartDeviceModel();

            smartDeviceModel.setScanResult(scanResult);
            smartDeviceModel.setScanRecordParsing(scanRecordParsing);

            // Both listed scan types validate the same way; any other ScanType skips validation
            // and keeps the model holding only the scan result and the parsed record.
            switch (scanType) {
                case WhitelistDevices:
                    smartDeviceModel = new SmartDeviceUtils().isValid(context, filterEnabled, scanResult, deviceName, device, rssi, smartDeviceModel);
                    break;

                case SmartDevices:
                    smartDeviceModel = new SmartDeviceUtils().isValid(context, filterEnabled, scanResult, deviceName, device, rssi, smartDeviceModel);
                    break;
            }

            // If callback, store or context is null, run ends after validation with nothing
            // logged, stored or reported.
            if (callback != null && deviceStore != null && context != null) {

                // Built with the current time; used both to choose the log level and for the
                // iBeacon check on the stored SmartDevice.
                BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, rssi, scanRecordParsing.scanRecordBytes, System.currentTimeMillis());

                // The two log calls differ only in the final level argument: 3 when the store's
                // check for this device returns true, 4 otherwise.
                if (deviceStore.getMacAddressListForLog(deviceLe)) {
                    MyBugfender.Log.d(LeScanParser.class.getSimpleName(), tag + " => isValidDevice : " + smartDeviceModel.isValidDevice()
                            + " RSSI : " + rssi
                            + " DeviceName : " + deviceName
                            + " MacAddress : " + device.getAddress()
                            + " ScanRecord : " + Utils.bytesToHex(scanRecordParsing.scanRecordBytes), 3);
                } else {
                    MyBugfender.Log.d(LeScanParser.class.getSimpleName(), tag + " => isValidDevice : " + smartDeviceModel.isValidDevice()
                            + " RSSI : " + rssi
                            + " DeviceName : " + deviceName
                            + " MacAddress : " + device.getAddress()
                            + " ScanRecord : " + Utils.bytesToHex(scanRecordParsing.scanRecordBytes), 4);
                }

                if (smartDeviceModel.isValidDevice()) {
                    SmartDevice smartDevice = deviceStore.getSmartDevice(device.getAddress());
                    // First valid sighting of this address: the location last saved in preferences
                    // is attached. Each value goes through Double.parseDouble, so a missing or
                    // non-numeric preference throws, the catch below logs it, and the device is
                    // neither stored nor reported.
                    if (smartDevice == null) {
                        smartDevice = new SmartDevice(context,
                                filterEnabled,
                                device,
                                rssi,
                                scanRecordParsing.scanRecordBytes,
                                System.currentTimeMillis(), smartDeviceModel);

                        smartDevice.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                        smartDevice.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                        smartDevice.setLocationAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));
                        smartDevice.setSmartDeviceModel(smartDeviceModel);
                        smartDevice.isThisAnIBeacon(deviceLe);

                        deviceStore.addDevice(context, filterEnabled, smartDevice, smartDeviceModel);
                        callback.onDeviceFound(scanner, deviceStore, smartDevice, context, filterEnabled, smartDeviceModel);


                    } else {
                        // Known device: a non-empty Eddystone instance and namespace from the
                        // stored model overwrite the fresh model's values, so previously learned
                        // values persist. Location, RSSI history and model are then refreshed, and
                        // the device is stored and reported again. If the stored model is null,
                        // nothing happens for this scan.
                        SmartDeviceModel smartDeviceModel1 = smartDevice.getSmartDeviceModel();
                        if (smartDeviceModel1 != null) {
                            if (!TextUtils.isEmpty(smartDeviceModel1.getEddyStoneInstance())) {
                                smartDeviceModel.setEddyStoneInstance(smartDeviceModel1.getEddyStoneInstance());
                            }
                            if (!TextUtils.isEmpty(smartDeviceModel1.getEddyStoneNameSpace())) {
                                smartDeviceModel.setEddyStoneNameSpace(smartDeviceModel1.getEddyStoneNameSpace());
                            }

                            smartDevice.isThisAnIBeacon(deviceLe);
                            smartDevice.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                            smartDevice.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                            smartDevice.setLocationAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));
                            // A new device takes its first RSSI through the constructor; this path
                            // appends the new reading with the current time.
                            smartDevice.updateRssiReading(System.currentTimeMillis(), rssi);
                            smartDevice.setSmartDeviceModel(smartDeviceModel);
                            deviceStore.addDevice(context, filterEnabled, smartDevice, smartDeviceModel);
                            callback.onDeviceFound(scanner, deviceStore, smartDevice, context, filterEnabled, smartDeviceModel);

                        }
                    }
                } else {
                    // An invalid device that validation marked as ghost goes to the separate ghost
                    // list, with the same create-or-refresh steps as the valid path, but no
                    // callback fires.
                    if (smartDeviceModel.isGhostDevice()) {
                        SmartDevice smartDevice = deviceStore.getGhostSmartDevice(device.getAddress());
                        if (smartDevice == null) {
                            smartDevice = new SmartDevice(context,
                                    filterEnabled,
                                    device,
                                    rssi,
                                    scanRecordParsing.scanRecordBytes,
                                    System.currentTimeMillis(), smartDeviceModel);

                            smartDevice.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                            smartDevice.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                            smartDevice.setLocationAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));
                            smartDevice.setSmartDeviceModel(smartDeviceModel);
                            smartDevice.isThisAnIBeacon(deviceLe);
                            deviceStore.addGhostDevice(context, filterEnabled, smartDevice, smartDeviceModel);

                        } else {
                            SmartDeviceModel smartDeviceModel1 = smartDevice.getSmartDeviceModel();
                            if (smartDeviceModel1 != null) {
                                if (!TextUtils.isEmpty(smartDeviceModel1.getEddyStoneInstance())) {
                                    smartDeviceModel.setEddyStoneInstance(smartDeviceModel1.getEddyStoneInstance());
                                }
                                if (!TextUtils.isEmpty(smartDeviceModel1.getEddyStoneNameSpace())) {
                                    smartDeviceModel.setEddyStoneNameSpace(smartDeviceModel1.getEddyStoneNameSpace());
                                }

                                smartDevice.isThisAnIBeacon(deviceLe);
                                smartDevice.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                                smartDevice.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                                smartDevice.setLocationAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));
                                smartDevice.updateRssiReading(System.currentTimeMillis(), rssi);
                                smartDevice.setSmartDeviceModel(smartDeviceModel);
                                deviceStore.addGhostDevice(context, filterEnabled, smartDevice, smartDeviceModel);
                            }
                        }
                    }

                    // Runs for every invalid scan, ghost or not. If this address is already in the
                    // main store, the fresh model's non-empty Eddystone fields are copied into the
                    // stored model, the reverse of the valid path. The stored model is kept, and
                    // the device is refreshed and reported again.
                    SmartDevice smartDevice = deviceStore.getSmartDevice(device.getAddress());
                    if (smartDevice != null) {
                        SmartDeviceModel smartDeviceModel1 = smartDevice.getSmartDeviceModel();
                        if (smartDeviceModel1 != null) {
                            if (!TextUtils.isEmpty(smartDeviceModel.getEddyStoneInstance())) {
                                smartDeviceModel1.setEddyStoneInstance(smartDeviceModel.getEddyStoneInstance());
                            }
                            if (!TextUtils.isEmpty(smartDeviceModel.getEddyStoneNameSpace())) {
                                smartDeviceModel1.setEddyStoneNameSpace(smartDeviceModel.getEddyStoneNameSpace());
                            }

                            smartDevice.isThisAnIBeacon(deviceLe);
                            smartDevice.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                            smartDevice.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                            smartDevice.setLocationAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));
                            smartDevice.updateRssiReading(System.currentTimeMillis(), rssi);
                            smartDevice.setSmartDeviceModel(smartDeviceModel1);
                            deviceStore.addDevice(context, filterEnabled, smartDevice, smartDeviceModel1);
                            callback.onDeviceFound(scanner, deviceStore, smartDevice, context, filterEnabled, smartDeviceModel1);

                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including the parse failures above, is logged and dropped; run never
            // rethrows, so a bad scan result loses only that one update.
            MyBugfender.Log.e(LeScanParser.class.getSimpleName(), e);
        }
    }
}
