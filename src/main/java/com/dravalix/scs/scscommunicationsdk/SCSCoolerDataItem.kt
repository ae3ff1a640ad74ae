package com.dravalix.scs.scscommunicationsdk

import android.os.Parcelable

/** A data item of a cooler: its id, display name and units (declared with properties, which its Kotlin implementations override). */
interface SCSCoolerDataItem : Parcelable {
    /**
     * Being Parcelable, each implementation must write these fields to a Parcel and restore them.
     */
    val id: String
    val displayName: String
    val units: String
}
