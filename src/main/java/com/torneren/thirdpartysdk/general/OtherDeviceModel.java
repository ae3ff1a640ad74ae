/*
 * Carries what the vendor checks found for one scanned device through a Parcel. OtherDeviceCheck
 * fills the type and at most one vendor model, then sets ghostDevice from isValid. writeToParcel
 * and the Parcel constructor must handle the fields in the same order: the type as an ordinal, the
 * ghost flag as a byte, then the Wellington, Sellavia, Brivotec and Dordelix models. Moving a
 * field in one of them without the other makes every later field read the wrong bytes.
 */
package com.torneren.thirdpartysdk.general;

import android.os.Parcel;
import android.os.Parcelable;

import com.torneren.thirdpartysdk.brivotec.check.BrivotecDeviceModel;
import com.torneren.thirdpartysdk.nexo.check.DordelixDeviceModel;
import com.torneren.thirdpartysdk.sellavia.check.SellaviaDeviceModel;
import com.torneren.thirdpartysdk.wellington.check.WellingtonDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;

/**
 * What the vendor checks found for one scanned device: its BLE type, whether it is a ghost (of a
 * known family, but refused by that family's check) and the vendor's own model. The device is
 * valid when that model says so.
 */
public class OtherDeviceModel implements Parcelable {
    /**
     * Stays SMART_DEVICE until a vendor check claims the device. Because it is parcelled by
     * ordinal, reordering BLETYPE constants changes which type a parcel reads back as.
     */
    public SmartDevice.BLETYPE bletype = SmartDevice.BLETYPE.SMART_DEVICE;
    public boolean ghostDevice = false;
    /**
     * OtherDeviceCheck sets only the model of the family that took the device, so the other three
     * stay null and parcel as nulls.
     */
    public WellingtonDeviceModel wellingtonDeviceModel;
    public SellaviaDeviceModel sellaviaDeviceModel;
    public BrivotecDeviceModel brivotecDeviceModel;
    public DordelixDeviceModel dordelixDeviceModel;

    public OtherDeviceModel() {
    }

    public OtherDeviceModel(Parcel in) {
        // Indexes values() with the written ordinal; an int outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        bletype = SmartDevice.BLETYPE.values()[in.readInt()];
        ghostDevice = in.readByte() != 0;
        // Each model is read with its own class's loader, and a null written by writeParcelable
        // reads back as null.
        wellingtonDeviceModel = in.readParcelable(WellingtonDeviceModel.class.getClassLoader());
        sellaviaDeviceModel = in.readParcelable(SellaviaDeviceModel.class.getClassLoader());
        brivotecDeviceModel = in.readParcelable(BrivotecDeviceModel.class.getClassLoader());
        dordelixDeviceModel = in.readParcelable(DordelixDeviceModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field.
        dest.writeInt(bletype.ordinal());
        dest.writeByte((byte) (ghostDevice ? 1 : 0));
        dest.writeParcelable(wellingtonDeviceModel, flags);
        dest.writeParcelable(sellaviaDeviceModel, flags);
        dest.writeParcelable(brivotecDeviceModel, flags);
        dest.writeParcelable(dordelixDeviceModel, flags);
    }

    public static final Creator<OtherDeviceModel> CREATOR = new Creator<OtherDeviceModel>() {
        @Override
        public OtherDeviceModel createFromParcel(Parcel in) {
            return new OtherDeviceModel(in);
        }

        @Override
        public OtherDeviceModel[] newArray(int size) {
            return new OtherDeviceModel[size];
        }
    };

    public SmartDevice.BLETYPE getBletype() {
        return bletype;
    }

    public boolean isGhostDevice() {
        return ghostDevice;
    }

    /**
     * Dordelix devices have no validity flag: one counts as valid just by having an id. For
     * example, dordelixId "X1" gives true, while a null id gives false and OtherDeviceCheck marks
     * the device a ghost.
     */
    public boolean isValid() {
        return (wellingtonDeviceModel != null && wellingtonDeviceModel.isValidDevice())
                || (sellaviaDeviceModel != null && sellaviaDeviceModel.isValidDevice())
                || (brivotecDeviceModel != null && brivotecDeviceModel.isValidDevice())
                || (dordelixDeviceModel != null && dordelixDeviceModel.getDordelixId() != null);
    }

    public WellingtonDeviceModel getWellingtonDeviceModel() {
        return wellingtonDeviceModel;
    }

    public DordelixDeviceModel getDordelixDeviceModel() {
        return dordelixDeviceModel;
    }
}
