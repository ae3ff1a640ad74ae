/*
 * Carries the data for one association request: the scanned device's MAC address, serial number,
 * type id and location, plus outlet, asset type and barcodes. @Parcelize makes it Parcelable, so
 * it can travel in a Bundle or Intent.
 */
package com.melretia.vhlite.ui.association.network

import android.os.Parcel
import android.os.Parcelable
import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeItem
import com.melretia.vhlite.ui.assetTypeSelection.network.OutletData
import kotlinx.parcelize.Parcelize

@Parcelize
data class AssociationRequest(
    val macAddress: String,
    val smartDeviceSN: String,
    val smartDeviceTypeId: Int,
    val latitude:Double,
    val longitude:Double,
    var outletData: OutletData?,
    var assetTypeItem: AssetTypeItem?,
    var customerTagBarcode: String,
    var assetBarcode: String,
): Parcelable
