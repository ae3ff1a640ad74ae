/*
 * Rebuilds a CoolerPeripheralImpl from a Parcel, reading id, display name, units and precision in
 * the order writeToParcel writes them. A null string in the parcel makes the !! assertions throw
 * NullPointerException.
 */
package com.dravalix.scs.scscommunicationsdk

import android.os.Parcel
import android.os.Parcelable

class CoolerPeripheralCreator : Parcelable.Creator<CoolerPeripheralImpl> {
    override fun createFromParcel(source: Parcel): CoolerPeripheralImpl? {
        val id = source.readString()
        val displayName = source.readString()
        val units = source.readString()
        val precision = source.readDouble()
        return CoolerPeripheralImpl(id!!,
            displayName!!, units!!, precision
        )
    }

    override fun newArray(size: Int): Array<CoolerPeripheralImpl?> {
        return arrayOfNulls(size)
    }
}
