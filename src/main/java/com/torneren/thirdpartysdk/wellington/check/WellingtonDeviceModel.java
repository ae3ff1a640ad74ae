/*
 * Holds a scanned Bluetooth device and a validity flag, and makes the pair Parcelable so it can be
 * passed in a Parcel. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.torneren.thirdpartysdk.wellington.check;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;

public final class WellingtonDeviceModel implements Parcelable {

    public SCSScannedBluetoothDevice foundBluetoothDevice = null;
    public boolean validDevice = false;

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<WellingtonDeviceModel> CREATOR = new Creator<WellingtonDeviceModel>() {
        @Override
        public WellingtonDeviceModel createFromParcel(Parcel in) {
            return new WellingtonDeviceModel(in);
        }

        @Override
        public WellingtonDeviceModel[] newArray(int size) {
            return new WellingtonDeviceModel[size];
        }
    };

    public WellingtonDeviceModel() {
    }

    /**
     * Reads the device first and then the flag, mirroring writeToParcel. Swapping the order on
     * either side would misread the stream.
     */
    public WellingtonDeviceModel(Parcel in) {
        foundBluetoothDevice = in.readParcelable(SCSScannedBluetoothDevice.class.getClassLoader());
        // The flag travels as one byte. Any nonzero byte reads as true, and writeToParcel only
        // ever writes 1 or 0.
        validDevice = in.readByte() != 0;
    }

    public SCSScannedBluetoothDevice getFoundBluetoothDevice() {
        return foundBluetoothDevice;
    }

    public boolean isValidDevice() {
        return validDevice;
    }

    public void setFoundBluetoothDevice(SCSScannedBluetoothDevice foundBluetoothDevice) {
        this.foundBluetoothDevice = foundBluetoothDevice;
    }

    public void setValidDevice(boolean validDevice) {
        this.validDevice = validDevice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(foundBluetoothDevice, flags);
        dest.writeByte((byte) (validDevice ? 1 : 0));
    }
}
