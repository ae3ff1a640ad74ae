/*
 * Holds one asset type parsed by Gson, and is Parcelable so it can be passed between Android
 * components.
 */
package com.melretia.vhlite.ui.assetTypeSelection.network

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class AssetTypeItem(
    @SerializedName("AssetType") val assetType: String? = null,
    @SerializedName("AssetTypeId") val assetTypeId: Int = 0,
    @SerializedName("Manufacturer") val manufacturer: String? = null
) : Parcelable {
    /**
     * Renders only the type name, and an empty string when the name is null.
     */
    override fun toString(): String = assetType ?: ""
}
