/*
 * Renders the association form and drives its submit. Outlet and smart-device details come from
 * the AssociationRequest. RSSI, customer tag and asset barcode live in MutableState objects the
 * caller owns, and this code both reads and writes them. The Association button stays disabled
 * until a barcode is present and the RSSI is strong enough; when pressed, it hands the request and
 * both fields to the view model. The view model's association flow is collected to show a success
 * or failure dialog, and each dialog's OK clears that state, while a separate State passed in
 * decides whether the loading overlay is shown.
 */
package com.melretia.vhlite.ui.association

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
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melretia.vhlite.R
import com.melretia.vhlite.ui.assetTypeSelection.BarcodeTextField
import com.melretia.vhlite.ui.assetTypeSelection.GradientButton
import com.melretia.vhlite.ui.assetTypeSelection.LabelValueRow
import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel
import com.melretia.vhlite.ui.association.network.AssociationRequest
import com.melretia.vhlite.ui.association.state.AssociationState
import com.melretia.vhlite.utils.LoadingView
import com.zendeto.androidlelibrary.localization.Language

/**
 * Implements a composable function of PaddingValues, so an instance can stand in for content that
 * receives outer padding, which is applied before the background.
 */
class AssociationScreenContent(
    private val modifier: Modifier,
    private val associationState: State<AssociationState?>,
    private val language: Language,
    private val associationRequest: AssociationRequest?,
    private val viewModel: AssociationViewModel,
    private val onAssociationSuccess: (String) -> Unit,
    private val rssiState: MutableState<String>,
    private val customerTagState: MutableState<String>,
    private val assetBarcodeState: MutableState<String>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        Box(
            modifier = modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(colorResource(id = R.color.screenBg))
        ) {
            // Padding comes after verticalScroll, so it sits inside the scrolling content rather
            // than around the viewport.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = language.get("OutletInformation", "Outlet Information"),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )

                Spacer(modifier = Modifier.height(26.dp))
                // A null request or null outlet data shows empty values, but the three outlet rows
                // are always present.
                LabelValueRow(
                    Modifier.padding(vertical = 4.dp),
                    language.get("OutletCode", "Outlet Code :"),
                    associationRequest?.outletData?.outletCode ?: "",
                    0
                )

                LabelValueRow(
                    Modifier.padding(vertical = 4.dp),
                    language.get("OutletName", "Outlet Name :"),
                    associationRequest?.outletData?.outletName ?: "",
                    0
                )

                LabelValueRow(
                    Modifier.padding(vertical = 4.dp),
                    language.get("OutletAddress", "Outlet Address :"),
                    associationRequest?.outletData?.outletAddress ?: "",
                    0
                )

                VerticalDivider(
                    modifier = Modifier.padding(vertical = 12.dp).height(2.dp),
                    color = colorResource(R.color.buttonDisabled)
                )

                Text(
                    text = language.get("SmartDeviceSNMacAddress", "Smart Device SN / Mac Address"),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )

                Spacer(modifier = Modifier.height(26.dp))

                // Unlike the outlet rows, these two rows are hidden when the value is null or
                // empty, and a null request hides both.
                if (!associationRequest?.smartDeviceSN.isNullOrEmpty()) {
                    LabelValueRow(
                        Modifier.padding(vertical = 4.dp),
                        language.get("SerialNumber", "Serial Number") + " :",
                        associationRequest?.smartDeviceSN ?: "",
                        0
                    )
                }
                if (!associationRequest?.macAddress.isNullOrEmpty()) {
                    LabelValueRow(
                        Modifier.padding(vertical = 4.dp),
                        language.get("MACAddress", "MAC Address") + " :",
                        associationRequest?.macAddress ?: "",
                        0
                    )
                }

                Spacer(modifier = Modifier.height(6.dp))

                VerticalDivider(
                    modifier = Modifier.padding(vertical = 12.dp).height(2.dp),
                    color = colorResource(R.color.buttonDisabled)
                )

                // The unit is appended only to a non-empty reading, so "-72" shows as "-72db" and
                // an empty reading shows nothing.
                LabelValueRow(
                    Modifier.padding(vertical = 4.dp),
                    language.get("RSSIValue", "RSSI Value :"),
                    if (rssiState.value.isNotEmpty()) rssiState.value + "db" else "",
                    0
                )

                Text(
                    text = language.get("RSSINote", "Note : Keep within close range of the asset"),
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = Color.Red,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium
                )

                VerticalDivider(
                    modifier = Modifier.padding(vertical = 12.dp).height(2.dp),
                    color = colorResource(R.color.buttonDisabled)
                )

                Text(
                    text = language.get("CustomerTag", "Customer Tag"),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(vertical = 4.dp)
                )

                Spacer(modifier = Modifier.height(6.dp))

                // Typing and scanning both write the same caller-owned state, so whichever comes
                // last wins, and the button's enabled check sees the change on the next
                // recomposition.
                BarcodeTextField(
                    value = customerTagState.value,
                    onValueChange = { customerTagState.value = it },
                    label = "",
                    onBarcodeScanResult = { customerTagState.value = it },
                    language = language
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = language.get("AssetBarcode", "Asset Barcode"),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(vertical = 4.dp)
                )

                Spacer(modifier = Modifier.height(6.dp))

                BarcodeTextField(
                    value = assetBarcodeState.value,
                    onValueChange = { assetBarcodeState.value = it },
                    label = "",
                    onBarcodeScanResult = { assetBarcodeState.value = it },
                    language = language
                )

                // The button is aligned over the bottom of the Box rather than placed in the
                // Column, so this trailing gap adds scroll room below the last field.
                Spacer(modifier = Modifier.height(32.dp))
            }

            // Enabled only with a barcode and a numeric RSSI stronger than -80
            val btnEnabled =
                assetBarcodeState.value.isNotEmpty() && rssiState.value.isNotEmpty() &&
                    rssiState.value.toDoubleOrNull() != null && rssiState.value.toInt() > -80

            // Worked cases for btnEnabled: barcode "A1" with RSSI "-75" gives -75 > -80, so the
            // button is enabled; "-80" fails the strict comparison; an empty barcode or an empty
            // RSSI disables it before any parsing. A click posts the current field values together
            // with the request as given, even when it is null.
            GradientButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 20.dp, vertical = 20.dp),
                text = language.get("Association", "Association"),
                enabled = btnEnabled,
                onClick = {
                    viewModel.postCreateAssociationData(
                        requestData = associationRequest,
                        assetBarcode = assetBarcodeState.value,
                        customerTag = customerTagState.value
                    )
                }
            )
            // Collecting here recomposes this content on every emission, so a dialog stays on
            // screen for as long as the flow holds a response or failure state.
            val associationStateValue = viewModel.associationStateFlow.collectAsState()
            // The collected value is read through a State getter, which Kotlin cannot smart-cast,
            // so each branch casts explicitly.
            when (associationStateValue.value) {
                is AssociationState.AssociationResponseState -> {
                    // onAssociationSuccess is called before clearStateValue because the lambda
                    // casts the state at click time, and that cast needs the response to still be
                    // present; this dialog keeps the default warning title colour.
                    ConfirmationDialog(
                        title = language.get("SuccessfulAssociation", "Successful Association"),
                        message = (associationStateValue.value as AssociationState.AssociationResponseState).response.message,
                        onClick = {
                            onAssociationSuccess((associationStateValue.value as AssociationState.AssociationResponseState).response.message)
                            viewModel.clearStateValue()
                        }
                    )
                }

                is AssociationState.Failure -> {
                    val error =
                        (associationStateValue.value as AssociationState.Failure).error
                    // Passing isWarningTitle as false gives the red title, and OK only clears the
                    // state without informing the caller.
                    ConfirmationDialog(
                        title = language.get("AssociationFailed", "Association Failed"),
                        message = error,
                        isWarningTitle = false,
                        onClick = {
                            viewModel.clearStateValue()
                        }
                    )
                }

                else -> {
                    // Do nothing
                }
            }
        }
        // The overlay follows the associationState parameter, not the collected flow. It is
        // emitted after the Box rather than inside it, so it ignores paddingValues and fills
        // whatever area the parent gives this content.
        if (associationState.value is AssociationState.Loading) {
            LoadingView(Modifier.fillMaxSize(), "")
        }
    }

}
