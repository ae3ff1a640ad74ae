/*
 * Renders the outlet and asset type selection screen as a composable function object that a caller
 * invokes with padding values. Two remembered texts hold the live outlet code and the text last
 * passed to onSearch. The scan callback asks the view model for outlet details, and the observed
 * outlet details state then decides which card is shown, or resets that state when the result no
 * longer matches the typed code. The Next button passes both states to onNext. Loading views and
 * message dialogs are drawn last inside the Box, so they sit above the scrolling content and the
 * button.
 */
package com.melretia.vhlite.ui.assetTypeSelection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melretia.vhlite.R
import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel
import com.melretia.vhlite.ui.assetTypeSelection.network.OutletData
import com.melretia.vhlite.ui.assetTypeSelection.state.AssetTypeState
import com.melretia.vhlite.ui.assetTypeSelection.state.OutletDetailsState
import com.melretia.vhlite.ui.association.MessageDialog
import com.melretia.vhlite.utils.LoadingView
import com.zendeto.androidlelibrary.localization.Language

class AssetTypeSelectionContent(
    private val modifier: Modifier,
    private val language: Language,
    private val outletDetailsState: State<OutletDetailsState>,
    private val selectedItem: State<Any?>,
    private val onNext: (outletDetailsState: State<OutletDetailsState>, selectedItem: State<Any?>) -> Unit,
    private val assetTypeState: State<AssetTypeState>,
    private val viewModel: AssociationViewModel
):@Composable (PaddingValues) -> Unit{
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // The Box stacks the scrolling column, the bottom-aligned button and the overlays. The
        // caller's padding is applied before fillMaxSize, so the background fills only the inset
        // area.
        Box(
            modifier = modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(colorResource(id = R.color.screenBg))
        ) {

            // The column scrolls vertically. The 80 dp spacer at its end keeps the last content
            // clear of the button that overlays the bottom of the Box.
            Column(
                modifier = Modifier
                    .padding(
                        vertical = 20.dp,
                        horizontal = 20.dp,
                    )
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState(), true),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {
                Text(
                    text = language["OutletAssetTypeSelection", "Outlet & Asset Type Selection"],
                    modifier = modifier,
                    fontSize = 14.sp,
                )
                Spacer(modifier = Modifier.height(32.dp))
                // These values live only while this composition stays active. outletCode changes
                // on every keystroke, while tempText changes only when onSearch fires.
                val outletCode = remember { mutableStateOf("") }
                val tempText = remember { mutableStateOf("") }
                Column(
                    modifier,
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = language["OutletCodeWithoutColon", "Outlet Code"],
                        color = colorResource(id = R.color.titleColorAssetType),
                        fontSize = 16.sp,

                        )
                    Spacer(modifier = Modifier.height(12.dp))

                    // onScan requests details for tempText, the last searched text, not for the
                    // live field value in outletCode.
                    SearchOutletCodeWidget(value = outletCode.value, onValueChange = {
                        outletCode.value = it
                    }, placeholder = language["SearchOutletCodeOrScan", "Search Outlet code or scan"], onSearch = {
                        tempText.value = it
                    }, onScan = {

                        viewModel.getOutletDetails(tempText.value)
                    }, language = language)
                }
                val details = outletDetailsState.value
                // outletData is non-null only when a response state carries data; every other
                // state yields null.
                val outletData: OutletData? =
                    if (details is OutletDetailsState.OutletDetailsResponseState) details.response.outletData else null
                // Because && binds tighter than ||, the first branch means: data is present but
                // the field is empty or no longer contained in its code, or the typed text no
                // longer contains the last searched text while an error is shown. For example,
                // with data code "AB123" and typed "AB9", the check fails to match, so the reset
                // runs instead of showing the stale card.
                when {
                    // A shown result or error no longer matches the entered code, so reset the state
                    outletData != null && (outletCode.value.isEmpty() || !outletData.outletCode.orEmpty()
                        .contains(outletCode.value,
                            ignoreCase = true)) || (!outletCode.value.contains(tempText.value,
                        ignoreCase = true) && (outletDetailsState.value is OutletDetailsState.NoDataFound || outletDetailsState.value is OutletDetailsState.Failure)) -> {
                        // The reset runs during composition. The no-internet dialog below passes
                        // the same argument 1, while the asset type failure dialog passes 0.
                        ResetStateAction(viewModel, 1).invoke()
                    }

                    outletData != null -> {
                        OutletCard(modifier,
                            outletData,
                            "",
                            language)
                    }

                    // A failure shows the card without data, using the error text as its message.
                    outletDetailsState.value is OutletDetailsState.Failure -> {
                        val errorData =
                            (outletDetailsState.value as OutletDetailsState.Failure)

                        OutletCard(modifier,
                            null,
                            errorData.error,
                            language)
                    }

                    // When nothing is found, the card shows a localized fallback message.
                    outletDetailsState.value is OutletDetailsState.NoDataFound -> {
                        OutletCard(modifier,
                            null,
                            language["NoOutletFound", "No Outlet Found."],
                            language)


                    }

                    else -> {

                    }
                }

                Spacer(modifier = Modifier.height(32.dp))
                // The asset type section is rendered whatever state the outlet search is in.
                AssetTypeSelectionScreen(modifier, viewModel, language)
                Spacer(modifier = Modifier.height(80.dp))

            }
            // The button is enabled only when the response holds outlet data and selectedItem is
            // non-null, so onNext is reached only in that case.
            GradientButton(onClick = {
                onNext(outletDetailsState, selectedItem)
            },
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 20.dp, vertical = 20.dp),
                text = language["Next", "Next"],
                enabled = outletDetailsState.value is OutletDetailsState.OutletDetailsResponseState && (outletDetailsState.value as OutletDetailsState.OutletDetailsResponseState).response.outletData != null && selectedItem.value != null)
            // Only one overlay is shown at a time. Loading in either state wins, then an asset
            // type failure, then a missing connection.
            when {
                assetTypeState.value is AssetTypeState.Loading || outletDetailsState.value is OutletDetailsState.Loading -> {
                    LoadingView(Modifier.fillMaxSize(), "")

                }

                assetTypeState.value is AssetTypeState.Failure -> {
                    val failureText =
                        (assetTypeState.value as AssetTypeState.Failure).error
                    MessageDialog("",
                        failureText,
                        false,
                        {
                            // Dismissing the asset type failure dialog resets with argument 0,
                            // which clears the condition that shows it on the next recomposition.
                            ResetStateAction(viewModel, 0).invoke()                        })
                }

                outletDetailsState.value is OutletDetailsState.NoInternet -> {
                    val failureText =
                        (outletDetailsState.value as OutletDetailsState.NoInternet).message.orEmpty()
                    MessageDialog("",
                        failureText,
                        false,
                        {
                            ResetStateAction(viewModel, 1).invoke()                        })
                }

                else -> {

                }
            }
        }
    }
}
