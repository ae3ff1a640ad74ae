/*
 * Rebuilds a CoolerParameterImpl from a Parcel. It reads the values in the order writeToParcel
 * writes them, and the writable flag comes back as true for any nonzero int.
 */
package com.dravalix.scs.scscommunicationsdk

import android.os.Parcel
import android.os.Parcelable

class CoolerParameterCreator : Parcelable.Creator<CoolerParameterImpl> {
    override fun createFromParcel(source: Parcel): CoolerParameterImpl? {
        val id = source.readString()
        val displayName = source.readString()
        val minValue = source.readFloat()
        val maxValue = source.readFloat()
        val isWritable = source.readInt() != 0
        val units = source.readString()
        val precision = source.readDouble()
        val values = source.createStringArrayList()
        // If the parcel held a null string or list, the !! assertions throw NullPointerException.
        return CoolerParameterImpl(id!!,
            displayName!!, minValue, maxValue, isWritable, units!!, precision,
            values!!
        )
    }

    override fun newArray(size: Int): Array<CoolerParameterImpl?> {
        return arrayOfNulls(size)
    }
}
