/*
 * Outlet details as Gson reads them: name, code, address, location id, and coordinates kept as
 * strings rather than numbers.
 */
package com.melretia.vhlite.ui.assetTypeSelection.network

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelable, so an outlet can be put into a Bundle or Intent.
 */
@Parcelize
data class OutletData(
    @SerializedName("OutletName") val outletName: String = "",
    @SerializedName("OutletAddress") val outletAddress: String? = null,
    @SerializedName("OutletLongitude") val outletLongitude: String = "",
    @SerializedName("OutletLatitude") val outletLatitude: String = "",
    @SerializedName("LocationId") val locationId: Int = 0,
    @SerializedName("OutletCode") val outletCode: String? = "",
) : Parcelable
