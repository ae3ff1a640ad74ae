/*
 * Parcelable holder for a single valid-device flag, carried as one byte so that it can pass
 * between Android components.
 */
package com.torneren.thirdpartysdk.brivotec.check;

import android.os.Parcel;
import android.os.Parcelable;

public class BrivotecDeviceModel implements Parcelable {

    public boolean validDevice = false;

    public BrivotecDeviceModel() {

    }

    public BrivotecDeviceModel(Parcel in) {
        // Reads the byte that writeToParcel wrote. Any nonzero value means valid, so the count and
        // order of reads here must match the writes.
        this.validDevice = (in.readByte() != 0);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel and to size arrays
     * of them.
     */
    public static final Creator<BrivotecDeviceModel> CREATOR = new Creator<BrivotecDeviceModel>() {
        @Override
        public BrivotecDeviceModel createFromParcel(Parcel in) {
            return new BrivotecDeviceModel(in);
        }

        @Override
        public BrivotecDeviceModel[] newArray(int size) {
            return new BrivotecDeviceModel[size];
        }
    };

    public boolean isValidDevice() {
        return validDevice;
    }

    public void setValidDevice(boolean validDevice) {
        this.validDevice = validDevice;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (this.validDevice ? 1 : 0));
    }
}
