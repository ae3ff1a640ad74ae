/*
 * Lists the asset types from a loaded response as rows of radio buttons under a localized heading,
 * and records the user's choice. The current selection lives in the shared selectedItem state.
 * Tapping either a row or its radio button runs SelectAssetTypeAction, which receives that state
 * and the view model. Compose redraws the rows whenever selectedItem changes.
 */
package com.melretia.vhlite.ui.assetTypeSelection

import android.text.Html
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.melretia.vhlite.R
import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel
import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeItem
import com.melretia.vhlite.ui.assetTypeSelection.state.AssetTypeState
import com.zendeto.androidlelibrary.localization.Language

/**
 * responseState must hold an AssetTypeState.AssetTypeResponseState whenever Content runs.
 */
class AssetTypeListContent(private val language: Language,
                           private val responseState: State<*>,
                           private val viewModel: AssociationViewModel,
                           private val selectedItem: MutableState<AssetTypeItem?>) {

    @Composable
    fun ColumnScope.Content() {

        Column(modifier = Modifier.padding(16.dp)) {

            Text(
                text = language.get("SelectAssetType", "Select Asset Type"),
                style = MaterialTheme.typography.titleMedium.copy(color = Color.Black)
            )

            // The cast below throws if the state holds any other type. A null item list draws no
            // rows, and items whose assetType is null or empty are skipped.
            Spacer(modifier = Modifier.height(8.dp))

            (responseState.value as AssetTypeState.AssetTypeResponseState)
                .response
                .assetTypeItemList
                ?.forEach { assetType ->

                    if (assetType.assetType.isNullOrEmpty()) return@forEach

                    // The row click and the radio button click reach the same action but pass
                    // different kind codes, 0 and 1.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The choice is stored in the view model and in this list.
                                SelectAssetTypeAction(assetType, viewModel, selectedItem, 0).invoke()
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // A row is checked only when its assetTypeId equals that of the stored
                        // selection, so a null selection leaves every button unchecked. Two items
                        // with the same id would both appear checked.
                        RadioButton(
                            selected = selectedItem.value != null && selectedItem.value?.assetTypeId == assetType.assetTypeId,
                            onClick = {
                                SelectAssetTypeAction(assetType, viewModel, selectedItem, 1).invoke()
                            })

                        // The item's toString() is parsed as HTML so that any markup becomes plain
                        // text. It is then clipped to one line with an ellipsis.
                        Text(
                            modifier = Modifier.padding(start = 1.dp),
                            color = colorResource(R.color.textAssetType),
                            text = Html.fromHtml(assetType.toString(), Html.FROM_HTML_MODE_COMPACT).toString(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
        }
    }
}
