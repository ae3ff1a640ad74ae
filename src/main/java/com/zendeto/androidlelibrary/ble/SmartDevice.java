/*
 * Extends a scanned BLE device with app-level data: a device type, a serial number, a name for the
 * server, optional iBeacon details and a location. The constructor passes the raw scan to the
 * superclass, then runs parseSmartDeviceAdvertisement. That method takes the name from the model's
 * parsed scan record and skips names that start with "DFU". For whitelist scans it picks a
 * SmartDeviceType for each BLETYPE by matching the type id stored in the local whitelist table,
 * and falls back to a default type. iBeacon fields are filled only when isThisAnIBeacon is called
 * separately. writeToParcel and the Parcel constructor share one field order after the superclass
 * data.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.torneren.thirdpartysdk.general.OtherDeviceModel;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.util.List;

import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.gardaza.bluetoothlelib.device.beacon.BeaconType;
import uk.co.gardaza.bluetoothlelib.device.beacon.BeaconUtils;
import uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;
import uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon.IBeaconDistanceDescriptor;

/**
 * Utility class for describing Bluetooth LE devices encountered during a scan.
 */
public final class SmartDevice extends BluetoothLeDevice {
    /**
     * Stays an empty string unless a whitelist branch sets it from the chosen type's
     * getDeviceType.
     */
    public String smartDeviceServerName = "";
    /**
     * Null unless a whitelist scan for a Wellington, Syos or Brivotec device gets through the
     * table lookup; getSmartDeviceTypeId then returns 0.
     */
    public SmartDeviceType smartDeviceType;
    /**
     * Comes from the device name or MAC address for Wellington and Syos devices, and from the
     * whitelist table for Brivotec devices.
     */
    public String serialNumber;
    /**
     * Set only by isThisAnIBeacon; until then the iBeacon getters return 0, null or "".
     */
    public IBeaconDevice iBeaconDevice = null;
    public SmartDeviceModel smartDeviceModel;
    /**
     * latitude, longitude and locationAccuracy stay 0 until their setters are called.
     */
    public double latitude = 0;
    public double longitude = 0;
    public double locationAccuracy = 0;

    /**
     * The name is taken from smartDeviceModel's parsed scan record, not from the scanRecord
     * argument, so smartDeviceModel must not be null.
     */
    public SmartDevice(final Context context, boolean isWhitelistScan, final BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos, SmartDeviceModel smartDeviceModel) {
        super(device, rssi, scanRecord, timestampNanos);
        parseSmartDeviceAdvertisement(context, isWhitelistScan, device, rssi, scanRecord, smartDeviceModel);
    }

    public static final Creator<SmartDevice> CREATOR = new Creator<SmartDevice>() {
        @Override
        public SmartDevice createFromParcel(Parcel in) {
            return new SmartDevice(in);
        }

        @Override
        public SmartDevice[] newArray(int size) {
            return new SmartDevice[size];
        }
    };


    public void setSmartDeviceModel(SmartDeviceModel smartDeviceModel) {
        this.smartDeviceModel = smartDeviceModel;
    }

    /**
     * Explicit ids from 0 to 4, returned by getId; parseSmartDeviceAdvertisement branches only on
     * WELLINGTON_DEVICE, SYOS_DEVICE and BRIVOTEC_DEVICE.
     */
    public enum BLETYPE {
        SMART_DEVICE(0),
        WELLINGTON_DEVICE(1),
        SYOS_DEVICE(2),
        DORDELIX_DEVICE(3),
        BRIVOTEC_DEVICE(4);

        private int id;

        BLETYPE(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }


    /**
     * Looks up the whitelist row whose MacAddress matches and returns its serial number. It
     * returns null when there is no match or on any exception, which is logged. The method is
     * synchronized on this instance.
     */
    public final synchronized String findSerialNumber(Context context, String deviceAddress){
        String serialNumber = null;
        try {
            final SqLiteWhiteListDeviceModel model = new SqLiteWhiteListDeviceModel();

            // sqlEscapeString quotes the address, so any quote characters in it cannot change the
            // WHERE clause; only the first matching row is used.
            final List<SqLiteWhiteListDeviceModel> models = model.load(context.getApplicationContext(), ("MacAddress = " + DatabaseUtils.sqlEscapeString(deviceAddress)));
            if(models != null){
                if(models.size() > 0){
                    SqLiteWhiteListDeviceModel whiteListDeviceModel = models.get(0);
                    if(whiteListDeviceModel != null){
                        return whiteListDeviceModel.getSerialNumber();
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice",e);
        }
        return serialNumber;
    }


    public void parseSmartDeviceAdvertisement(final Context context, boolean isWhitelistScan, final BluetoothDevice device, int rssi, byte[] scanRecord, final SmartDeviceModel smartDeviceModel) {
        try {
            // If smartDeviceModel or its parsed record is null, this throws, the catch block logs
            // it, and the device is left with no type or model.
            setName(smartDeviceModel.getScanRecordParsing().deviceName);
            String smartDeviceName = getName();
            // Names starting with "DFU" in any case are skipped entirely, so even the model is not
            // stored; null or empty names go on as usual.
            if (TextUtils.isEmpty(smartDeviceName) || !smartDeviceName.toUpperCase().startsWith("DFU")) {
                setSmartDeviceModel(smartDeviceModel);
                if (isWhitelistScan) {
                    if(smartDeviceModel.getBletype() == BLETYPE.WELLINGTON_DEVICE) {
                        // Falls back to the MAC address when the device has no name.
                        serialNumber = smartDeviceName == null ? device.getAddress() : smartDeviceName;
                        // Wellington rows are looked up by device name, while Syos and Brivotec
                        // rows are looked up by MAC address. If this lookup throws, serialNumber
                        // is already set but the type and server name stay unset.
                        SqLiteWhiteListDeviceModel model = Utils.getWhiteListDeviceModel(context, smartDeviceName);
                        int smartDeviceTypeId = model.getSmartDeviceTypeId();
                        // Matches Wellington first, then WellingtonClick, and uses Wellington for
                        // any other id.
                        SmartDeviceType smartDeviceType = SmartDeviceType.Wellington;
                        if (smartDeviceTypeId == smartDeviceType.getSmartDeviceTypeId()) {
                            this.smartDeviceType = smartDeviceType;
                        } else {
                            smartDeviceType = SmartDeviceType.WellingtonClick;
                            if (smartDeviceTypeId == smartDeviceType.getSmartDeviceTypeId()) {
                                this.smartDeviceType = smartDeviceType;
                            } else {
                                this.smartDeviceType = SmartDeviceType.Wellington;
                            }
                        }
                        smartDeviceServerName = this.smartDeviceType.getDeviceType();
                    }else if(smartDeviceModel.getBletype() == BLETYPE.SYOS_DEVICE) {
                        SqLiteWhiteListDeviceModel model = Utils.getWhiteListDeviceModel(context, device.getAddress());
                        int deviceTypeId = model.getSmartDeviceTypeId();
                        // Both outcomes assign SyosBeacon, so once the lookup succeeds the type is
                        // always SyosBeacon.
                        SmartDeviceType smartDeviceType = SmartDeviceType.SyosBeacon;
                        if (deviceTypeId == smartDeviceType.getSmartDeviceTypeId()) {
                            this.smartDeviceType = smartDeviceType;
                        } else {
                            this.smartDeviceType = SmartDeviceType.SyosBeacon;
                        }
                        if (smartDeviceName == null) {
                            smartDeviceName = device.getAddress();
                        }
                        serialNumber = smartDeviceName;
                        smartDeviceServerName = this.smartDeviceType.getDeviceType();
                    }else if (smartDeviceModel.getBletype() == BLETYPE.BRIVOTEC_DEVICE) {
                        SqLiteWhiteListDeviceModel model = Utils.getWhiteListDeviceModel(context, device.getAddress());
                        int deviceTypeId = model.getSmartDeviceTypeId();
                        // Tries the ids of PJBT, PJBTM2, IJBT and IJBTM2 in that order, and uses
                        // PJBT when none of them match.
                        SmartDeviceType smartDeviceType = SmartDeviceType.BrivotecPJBT;
                        if(deviceTypeId == smartDeviceType.getSmartDeviceTypeId()){
                            this.smartDeviceType = smartDeviceType;
                        }else{
                            smartDeviceType = SmartDeviceType.BrivotecPJBTM2;
                            if(deviceTypeId == smartDeviceType.getSmartDeviceTypeId()){
                                this.smartDeviceType = smartDeviceType;
                            }else{
                                smartDeviceType = SmartDeviceType.BrivotecIJBT;
                                if(deviceTypeId == smartDeviceType.getSmartDeviceTypeId()){
                                    this.smartDeviceType = smartDeviceType;
                                }else{
                                    smartDeviceType = SmartDeviceType.BrivotecIJBTM2;
                                    if(deviceTypeId == smartDeviceType.getSmartDeviceTypeId()){
                                        this.smartDeviceType = smartDeviceType;
                                    }else{
                                        this.smartDeviceType = SmartDeviceType.BrivotecPJBT;
                                    }
                                }
                            }
                        }
                        // The serial number comes from the whitelist table by MAC address, not
                        // from the advertised name, and is null when no row matches.
                        serialNumber = findSerialNumber(context, device.getAddress());
                        smartDeviceServerName = this.smartDeviceType.getDeviceType();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and fields assigned before the failure keep their values.
            MyBugfender.Log.e("SmartDevice",e);
        }
    }

    public String getSmartDeviceServerName() {
        return smartDeviceServerName;
    }

    public SmartDeviceType getSmartDeviceType() {
        return smartDeviceType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Each iBeacon getter below returns a neutral value (null, 0 or "") when iBeaconDevice is null
     * instead of throwing.
     */
    public IBeaconDistanceDescriptor getDistanceDescriptor() {
        if (iBeaconDevice == null) {
            return null;
        }

        return iBeaconDevice.getDistanceDescriptor();
    }
    public double getAccuracy() {
        if (iBeaconDevice == null) {
            return 0;
        }

        return iBeaconDevice.getAccuracy();
    }

    public int getMajor() {
        if (iBeaconDevice == null) {
            return 0;
        }
        return iBeaconDevice.getMajor();
    }

    public int getMinor() {
        if (iBeaconDevice == null) {
            return 0;
        }
        return iBeaconDevice.getMinor();
    }

    public int getCalibratedTxPower() {
        if (iBeaconDevice == null) {
            return 0;
        }

        return iBeaconDevice.getCalibratedTxPower();
    }

    public String getIbeaconUUID(){
        if (iBeaconDevice == null) {
            return "";
        }
        return iBeaconDevice.getUUID();
    }

    /**
     * Returns 0 when no type has been set.
     */
    public int getSmartDeviceTypeId(){
        int deviceTypeId = 0;
        SmartDeviceType smartDeviceType = getSmartDeviceType();
        if(smartDeviceType != null){
            deviceTypeId = smartDeviceType.getSmartDeviceTypeId();
        }
        return deviceTypeId;
    }

    /**
     * Synchronized on this instance; a device that is not an iBeacon leaves any earlier
     * iBeaconDevice in place, and parse errors are logged, not thrown.
     */
    public synchronized void isThisAnIBeacon(BluetoothLeDevice device){
        try {
            if (BeaconUtils.getBeaconType(device) == BeaconType.IBEACON) {
                iBeaconDevice = new IBeaconDevice(device);
            }
        }catch (Exception e){
            MyBugfender.Log.e("SmartDevice",e);
        }
    }

    /**
     * Uses no instance state. Negative values give UNKNOWN, values below 0.5 give IMMEDIATE,
     * values below 3.0 give NEAR, and anything else gives FAR; for example, 1.2 gives NEAR.
     */
    public String getRSSIRange(final double accuracy){
        IBeaconDistanceDescriptor descriptor;
        if (accuracy < 0) {
            descriptor = IBeaconDistanceDescriptor.UNKNOWN;
        } else if (accuracy < 0.5) {
            descriptor = IBeaconDistanceDescriptor.IMMEDIATE;
        } else if (accuracy < 3.0) {
            descriptor = IBeaconDistanceDescriptor.NEAR;
        } else {
            descriptor = IBeaconDistanceDescriptor.FAR;
        }
        return descriptor.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The superclass data is written first so the Parcel constructor can call super(in) before
     * reading the fields added here, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(smartDeviceServerName);
        // Stored as an ordinal with -1 for null, so reordering the SmartDeviceType constants
        // changes what parceled values mean.
        dest.writeInt(smartDeviceType == null ? -1 : smartDeviceType.ordinal());
        dest.writeString(serialNumber);
        dest.writeParcelable(iBeaconDevice, flags);
        dest.writeParcelable(smartDeviceModel, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(locationAccuracy);
    }

    /**
     * An iBeaconDevice object alone is not enough; it must also carry an advertisement.
     */
    public boolean isIBeacon() {
        return iBeaconDevice != null && iBeaconDevice.getIBeaconAdvertisement() != null;
    }

    public OtherDeviceModel getOtherDeviceModel() {
        if (smartDeviceModel != null) {
            return smartDeviceModel.getOtherDeviceModel();
        }

        return null;
    }

    public SmartDevice(Parcel in) {
        super(in);
        smartDeviceServerName = in.readString();
        int tmpSmartDeviceType = in.readInt();
        // Turns the ordinal back into a constant; -1 means no type was set.
        this.smartDeviceType = tmpSmartDeviceType == -1 ? null : SmartDeviceType.values()[tmpSmartDeviceType];
        this.serialNumber = in.readString();
        this.iBeaconDevice = in.readParcelable(IBeaconDevice.class.getClassLoader());
        this.smartDeviceModel = in.readParcelable(SmartDeviceModel.class.getClassLoader());
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.locationAccuracy = in.readDouble();
    }

    public SmartDeviceModel getSmartDeviceModel() {
        return smartDeviceModel;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLocationAccuracy() {
        return locationAccuracy;
    }

    public void setLocationAccuracy(double locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    /**
     * Returns SMART_DEVICE when no model is attached.
     */
    public BLETYPE getBLEType() {
        if(smartDeviceModel == null){
            return BLETYPE.SMART_DEVICE;
        }
        return smartDeviceModel.getBletype();
    }
}
