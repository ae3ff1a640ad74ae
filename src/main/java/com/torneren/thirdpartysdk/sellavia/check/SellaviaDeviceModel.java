/*
 * Holds one flag telling whether a scanned device was accepted, defaulting to false, and passes it
 * through Android Parcels as a single byte, 1 for true and 0 for false.
 */
package com.torneren.thirdpartysdk.sellavia.check;

import android.os.Parcel;
import android.os.Parcelable;

public class SellaviaDeviceModel implements Parcelable {

    public boolean validDevice=false;

    public SellaviaDeviceModel() {

    }

    public SellaviaDeviceModel(Parcel in) {
        // Reads back the one byte writeToParcel writes; any nonzero value counts as true.
        validDevice = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (validDevice ? 1 : 0));
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<SellaviaDeviceModel> CREATOR = new Creator<SellaviaDeviceModel>() {
        @Override
        public SellaviaDeviceModel createFromParcel(Parcel in) {
            return new SellaviaDeviceModel(in);
        }

        @Override
        public SellaviaDeviceModel[] newArray(int size) {
            return new SellaviaDeviceModel[size];
        }
    };

    public boolean isValidDevice() {
        return validDevice;
    }

    public void setValidDevice(boolean validDevice) {
        this.validDevice = validDevice;
    }
}
