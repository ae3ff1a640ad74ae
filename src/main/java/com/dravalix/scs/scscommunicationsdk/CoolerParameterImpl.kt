/*
 * Describes one cooler setting: its id, display name, units, numeric range, precision, whether it
 * can be written, and its list of discrete values. It is passed between Android components as a
 * Parcelable, which needs writeToParcel and CoolerParameterCreator to agree on field order. equals
 * and hashCode use the same eight values, so they stay consistent.
 */
package com.dravalix.scs.scscommunicationsdk

import android.os.Parcel
import android.os.Parcelable

/**
 * The type Cooler parameter.
 */
class CoolerParameterImpl(id: String, displayName: String, minValue: Float, maxValue: Float, isWritable: Boolean, units: String, precision: Double,
    override val discreteValues: ArrayList<String>) : CoolerDataItemBase(id, displayName, units), SCSCoolerParameter {
    /**
     * These four are set in the init block from constructor parameters; id, display name and units
     * are held by CoolerDataItemBase.
     */
    override val minValue: Float
    override val maxValue: Float
    override val isWritable: Boolean
    override val precision: Double

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is CoolerParameterImpl) return false
        val that = o
        if (id != that.id) return false
        if (displayName != that.displayName) return false
        // Float.compareTo treats NaN as equal to NaN and 0.0f as different from -0.0f, which
        // matches how Float.hashCode hashes those values.
        if (minValue.compareTo(that.minValue) != 0) return false
        if (maxValue.compareTo(that.maxValue) != 0) return false
        if (isWritable != that.isWritable) return false
        if (units != that.units) return false
        if (precision.compareTo(that.precision) != 0) return false
        // List equality compares elements in order, so a list of A then B differs from one of B
        // then A.
        return if (discreteValues != that.discreteValues) false else true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + minValue.toFloat().hashCode()
        result = 31 * result + maxValue.toFloat().hashCode()
        result = 31 * result + if (isWritable) 1 else 0
        result = 31 * result + units.hashCode()
        result = 31 * result + precision.hashCode()
        result = 31 * result + discreteValues.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoolerParameterImpl(id=" + id + ", displayName=" + displayName + ", minValue=" + minValue + ", maxValue=" + maxValue + ", isWritable=" + isWritable + ", units=" + units + ", precision=" + precision + ", discreteValues=" + discreteValues + ")"
    }

    /**
     * Fields are written in the order CoolerParameterCreator reads them. Adding or reordering a
     * field needs the same change there, or the reads land on the wrong values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(displayName)
        dest.writeFloat(minValue)
        dest.writeFloat(maxValue)
        dest.writeInt(if (isWritable) 1 else 0)
        dest.writeString(units)
        dest.writeDouble(precision)
        dest.writeStringList(discreteValues)
    }

    companion object {
        //------------------------------------------------------------------------------
        // Public constants
        @JvmField
        val CREATOR: Parcelable.Creator<CoolerParameterImpl> = CoolerParameterCreator()
    }

    //------------------------------------------------------------------------------
    // Constructors
    init {
        // These run after the CoolerDataItemBase constructor has taken id, display name and units.
        this.minValue = minValue
        this.maxValue = maxValue
        this.isWritable = isWritable
        this.precision = precision
    }
}
