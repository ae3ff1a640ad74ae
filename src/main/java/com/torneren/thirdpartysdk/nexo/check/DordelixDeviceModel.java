/*
 * Holds a Dordelix id and carries it through a Parcel as a single string. OtherDeviceCheck sets
 * the id from the advertised name, or null when the name is empty, and OtherDeviceModel counts a
 * non-null id as a valid device.
 */
package com.torneren.thirdpartysdk.nexo.check;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned Nexo/Dordelix device: its Dordelix id, parcelled as one string.
 */
public class DordelixDeviceModel implements Parcelable {
    public String dordelixId;

    public DordelixDeviceModel() {
    }

    public DordelixDeviceModel(Parcel in) {
        // A null written by writeString reads back as null, so a device without an id stays
        // invalid after the round trip.
        dordelixId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dordelixId);
    }

    public static final Creator<DordelixDeviceModel> CREATOR = new Creator<DordelixDeviceModel>() {
        @Override
        public DordelixDeviceModel createFromParcel(Parcel in) {
            return new DordelixDeviceModel(in);
        }

        @Override
        public DordelixDeviceModel[] newArray(int size) {
            return new DordelixDeviceModel[size];
        }
    };

    public String getDordelixId() {
        return dordelixId;
    }
}
