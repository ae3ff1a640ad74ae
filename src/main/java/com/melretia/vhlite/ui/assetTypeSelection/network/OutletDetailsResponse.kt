/*
 * Carries the single outlet the server returns under the Outlet field; outletData stays null when
 * the response lacks that field.
 */
package com.melretia.vhlite.ui.assetTypeSelection.network

import android.annotation.SuppressLint
import android.os.Parcelable
import com.melretia.vhlite.networkUtils.BaseResponse
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class OutletDetailsResponse(
    @SerializedName("Outlet") val outletData: OutletData? = null,
) : BaseResponse(), Parcelable
