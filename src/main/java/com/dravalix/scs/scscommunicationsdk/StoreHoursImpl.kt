/*
 * Holds one day's store opening and closing times, a closed flag and eight extra integers, and can
 * be written to and rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. CREATOR is what Android uses to rebuild instances.
 */
package com.dravalix.scs.scscommunicationsdk

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

data class StoreHoursImpl(
    val dayIndex: Int,
    val dayName: String,
    var openHour: Int,
    var openMinute: Int,
    var closeHour: Int,
    var closeMinute: Int,
    val closed: Boolean,
    val extra1: Int,
    val extra2: Int,
    val extra3: Int,
    val extra4: Int,
    val extra5: Int,
    val extra6: Int,
    val extra7: Int,
    val extra8: Int
) : SCSStoreHours, Parcelable {
    /**
     * Reads fields in writeToParcel's order. The closed flag is stored as 1 or 0, and a null
     * dayName makes the !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() == 1,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
    )

    /**
     * openHour is mutable, so this reflects any later change.
     */
    override fun getOpeningHour(): Int {
        return openHour
    }

    /**
     * Each time is zero-padded to two digits: Monday 9:05 to 17:30 prints as "Monday
     * openTime=09:05, closeTime=17:30".
     */
    override fun toString(): String {
        return String.format(
            "%s openTime=%s:%s, closeTime=%s:%s",
            dayName,
            String.format(Locale.getDefault(), "%02d", openHour),
            String.format(Locale.getDefault(), "%02d", openMinute),
            String.format(Locale.getDefault(), "%02d", closeHour),
            String.format(Locale.getDefault(), "%02d", closeMinute)
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dayIndex)
        parcel.writeString(dayName)
        parcel.writeInt(openHour)
        parcel.writeInt(openMinute)
        parcel.writeInt(closeHour)
        parcel.writeInt(closeMinute)
        parcel.writeInt(if (closed) 1 else 0)
        parcel.writeInt(extra1)
        parcel.writeInt(extra2)
        parcel.writeInt(extra3)
        parcel.writeInt(extra4)
        parcel.writeInt(extra5)
        parcel.writeInt(extra6)
        parcel.writeInt(extra7)
        parcel.writeInt(extra8)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreHoursImpl> {
        override fun createFromParcel(parcel: Parcel): StoreHoursImpl {
            return StoreHoursImpl(parcel)
        }

        /**
         * Returns an array of nulls for Android to fill.
         */
        override fun newArray(size: Int): Array<StoreHoursImpl?> {
            return arrayOfNulls(size)
        }
    }
}
