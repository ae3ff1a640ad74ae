/*
 * Describes a cooler peripheral by id, display name, units and precision. It moves between Android
 * components as a Parcelable through writeToParcel and CoolerPeripheralCreator, which must agree
 * on field order. equals and hashCode use the same four values, so they stay consistent.
 */
package com.dravalix.scs.scscommunicationsdk

import android.os.Parcel
import android.os.Parcelable

/**
 * The type Cooler peripheral.
 */
class CoolerPeripheralImpl(id: String, displayName: String, units: String, override val precision: Double) : CoolerDataItemBase(id, displayName, units), SCSCoolerPeripheral {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is CoolerPeripheralImpl) return false

        val that = o

        if (id != that.id) return false
        if (displayName != that.displayName) return false
        if (units != that.units) return false
        // compareTo makes a NaN precision equal to itself and treats 0.0 as different from -0.0,
        // which is consistent with Double.hashCode.
        return if (precision.compareTo(that.precision) != 0) false else true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + units.hashCode()
        result = 31 * result + precision.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoolerPeripheralImpl(id=" + id + ", displayName=" + displayName + ", units=" + units + ", precision=" + precision + ")"
    }

    /**
     * The order here must match the reads in CoolerPeripheralCreator.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(displayName)
        dest.writeString(units)
        dest.writeDouble(precision)
    }

    companion object {
        //------------------------------------------------------------------------------
        // Public constants
        @JvmField
        val CREATOR: Parcelable.Creator<CoolerPeripheralImpl> = CoolerPeripheralCreator()
    }
}
