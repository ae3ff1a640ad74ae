/*
 * Wraps the asset type list that Gson reads from the AssetTypeList field; the list stays null when
 * that field is absent.
 */
package com.melretia.vhlite.ui.assetTypeSelection.network

import android.annotation.SuppressLint
import android.os.Parcelable
import com.melretia.vhlite.networkUtils.BaseResponse
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class AssetTypeResponse(
    @SerializedName("AssetTypeList") val assetTypeItemList: List<AssetTypeItem>? = null,
) : BaseResponse(), Parcelable
