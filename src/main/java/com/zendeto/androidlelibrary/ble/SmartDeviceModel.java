/*
 * Carries what the scanner learned about one advertising device: its scan result and raw bytes,
 * the parsed scan record, Eddystone UID strings, and a device type with valid and ghost flags. The
 * type and flags can be set one by one or copied together from an OtherDeviceModel through
 * setOtherDeviceModel. The object crosses component boundaries as a Parcelable, so writeToParcel
 * and the Parcel constructor must handle the same fields in the same order.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.torneren.thirdpartysdk.general.OtherDeviceModel;

public final class SmartDeviceModel implements Parcelable {

    /**
     * Starts as SMART_DEVICE, and setBletype or setOtherDeviceModel may replace it. It becomes
     * null after unparcelling if the sender wrote a null type.
     */
    public SmartDevice.BLETYPE bleType = SmartDevice.BLETYPE.SMART_DEVICE;
    public boolean ghostDevice = false;
    public boolean validDevice = false;
    public OtherDeviceModel otherDeviceModel = null;
    public ScanRecordParsing scanRecordParsing = null;
    /**
     * Both stay empty until parseEddystoneUid decodes a UID frame. After that, the namespace holds
     * 20 hex characters and the instance holds 12.
     */
    public String eddyStoneNameSpace = "";
    public String eddyStoneInstance = "";

    /**
     * Has no accessor and is only carried through the parcel, where a null array round-trips as
     * null.
     */
    public byte[] rawScanData;
    public ScanResult scanResult;

    public SmartDeviceModel() {
    }

    public SmartDevice.BLETYPE getBletype() {
        return bleType;
    }

    public String getEddyStoneInstance() {
        return eddyStoneInstance;
    }

    public String getEddyStoneNameSpace() {
        return eddyStoneNameSpace;
    }

    public OtherDeviceModel getOtherDeviceModel() {
        return otherDeviceModel;
    }

    public ScanRecordParsing getScanRecordParsing() {
        return scanRecordParsing;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public boolean isGhostDevice() {
        return ghostDevice;
    }

    public boolean isValidDevice() {
        return validDevice;
    }

    public void setBletype(SmartDevice.BLETYPE bleType) {
        this.bleType = bleType;
    }

    public void setEddyStoneInstance(String eddyStoneInstance) {
        this.eddyStoneInstance = eddyStoneInstance;
    }

    public void setEddyStoneNameSpace(String eddyStoneNameSpace) {
        this.eddyStoneNameSpace = eddyStoneNameSpace;
    }

    public void setGhostDevice(boolean ghostDevice) {
        this.ghostDevice = ghostDevice;
    }

    /**
     * A non-null model overwrites the ghost flag, the valid flag and the type with its own values.
     * Passing null changes only the reference and keeps the earlier flags and type.
     */
    public void setOtherDeviceModel(OtherDeviceModel otherDeviceModel) {
        this.otherDeviceModel = otherDeviceModel;
        if (otherDeviceModel != null) {
            setGhostDevice(otherDeviceModel.isGhostDevice());
            setValidDevice(otherDeviceModel.isValid());
            setBletype(otherDeviceModel.getBletype());
        }
    }

    public void setScanRecordParsing(ScanRecordParsing scanRecordParsing) {
        this.scanRecordParsing = scanRecordParsing;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void setValidDevice(boolean validDevice) {
        this.validDevice = validDevice;
    }


    /**
     * Zero, because no special contents such as file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is sent as its enum ordinal, with -1 standing for null, so reordering the
        // BLETYPE constants changes how parcels decode.
        dest.writeInt(this.bleType == null ? -1 : this.bleType.ordinal());
        dest.writeByte((byte) (this.validDevice ? 1 : 0));
        dest.writeByte((byte) (this.ghostDevice ? 1 : 0));
        dest.writeParcelable(this.otherDeviceModel, flags);
        dest.writeParcelable(this.scanRecordParsing, flags);
        dest.writeString(this.eddyStoneNameSpace);
        dest.writeString(this.eddyStoneInstance);
        dest.writeByteArray(this.rawScanData);
        dest.writeParcelable(this.scanResult, flags);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Any change on one side must
     * be mirrored on the other, or every later field decodes wrongly.
     */
    public SmartDeviceModel(Parcel in) {
        int tmpBleType = in.readInt();
        // An ordinal of -1 gives null, and any other value indexes values(). For example, 2
        // becomes the third constant.
        this.bleType = tmpBleType == -1 ? null : SmartDevice.BLETYPE.values()[tmpBleType];
        this.validDevice = in.readByte() != 0;
        this.ghostDevice = in.readByte() != 0;
        this.otherDeviceModel = in.readParcelable(OtherDeviceModel.class.getClassLoader());
        this.scanRecordParsing = in.readParcelable(ScanRecordParsing.class.getClassLoader());
        this.eddyStoneNameSpace = in.readString();
        this.eddyStoneInstance = in.readString();
        this.rawScanData = in.createByteArray();
        this.scanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }

    public static final Creator<SmartDeviceModel> CREATOR = new Creator<SmartDeviceModel>() {
        @Override
        public SmartDeviceModel createFromParcel(Parcel source) {
            return new SmartDeviceModel(source);
        }

        @Override
        public SmartDeviceModel[] newArray(int size) {
            return new SmartDeviceModel[size];
        }
    };
}
