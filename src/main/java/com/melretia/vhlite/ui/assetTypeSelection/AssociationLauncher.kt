/*
 * Connects the asset type selection screen to AssociationActivity. Content shows the scaffold with
 * onNext as its Next callback. onNext fills in the chosen outlet and asset type on the shared
 * request and starts the next activity with it.
 */
package com.melretia.vhlite.ui.assetTypeSelection

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import com.melretia.vhlite.R
import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeItem
import com.melretia.vhlite.ui.assetTypeSelection.network.OutletData
import com.melretia.vhlite.ui.association.AssociationActivity
import com.melretia.vhlite.ui.association.network.AssociationRequest
import com.zendeto.androidlelibrary.localization.Language

class AssociationLauncher(private val request: AssociationRequest, private val activity: AssetTypeSelectionActivity) {

    @Composable
    fun Content() {

        val language = Language.getInstance()

        AssetTypeSelectionScaffold(
            modifier = Modifier.background(colorResource(R.color.screenBg), RectangleShape),
            onNextClicked = ::onNext,
            language = language
        )
    }

    /**
     * The request is changed in place, so each Next press overwrites the previous choice before
     * sending it.
     */
    private fun onNext(outletData: OutletData, assetType: AssetTypeItem) {
        // startNextActivity
        request.outletData = outletData
        request.assetTypeItem = assetType

        // The key matches the one AssetTypeSelectionActivity reads its record from, but here it
        // carries the AssociationRequest.
        val intent = Intent(activity, AssociationActivity::class.java).apply {
            putExtra("com.melretia.vhlite.associationReqData", request)
        }
        activity.startActivity(intent)
    }
}
