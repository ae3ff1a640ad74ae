/*
 * Rebuilds a ScannedBluetoothDeviceImpl from a Parcel, reading the fields in exactly the order its
 * writeToParcel writes them.
 */
package com.dravalix.scs.scscommunicationsdk

import android.os.Parcel
import android.os.Parcelable

internal class BluetoothDeviceCreator : Parcelable.Creator<ScannedBluetoothDeviceImpl> {
    /**
     * An int that is not zero becomes true, and a missing device or name throws.
     */
    override fun createFromParcel(parcel: Parcel) = ScannedBluetoothDeviceImpl(
        parcel.readParcelable(ScannedBluetoothDeviceImpl::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt() != 0,
    )

    override fun newArray(size: Int) = arrayOfNulls<ScannedBluetoothDeviceImpl?>(size)
}
