/*
 * Builds the asset type selection screen in Compose on top of AssociationViewModel: a scaffold
 * that loads asset types, an outlet card, and a field for outlet codes that can be typed or
 * scanned. AssetTypeSelectionScaffold collects the outlet, asset type and last-selection flows,
 * asks for asset types while the asset type state is Ideal, and passes those states to
 * AssetTypeSelectionContent with a callback that reaches onNextClicked only when both outlet data
 * and an asset type are present. AssetTypeSelectionScreen shows the asset type list only once the
 * view model holds a response state. SearchOutletCodeWidget wraps BarcodeTextField so that a typed
 * search and a scan take the same search path. GradientButton and LabelValueRow are small building
 * blocks used by the rest.
 */
package com.melretia.vhlite.ui.assetTypeSelection

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melretia.vhlite.R
import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel
import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeItem
import com.melretia.vhlite.ui.assetTypeSelection.network.OutletData
import com.melretia.vhlite.ui.assetTypeSelection.state.OutletDetailsState
import com.melretia.vhlite.ui.assetTypeSelection.state.AssetTypeState
import com.iot.codescanner.ScanContract
import com.zendeto.androidlelibrary.localization.Language

/**
 * Emits nothing until assetTypeStateFlow holds an AssetTypeResponseState, so while loading or in
 * any other state the title and card are left out entirely.
 */
@Composable
fun AssetTypeSelectionScreen(modifier: Modifier, viewModel: AssociationViewModel,language: Language) {

    val context = LocalContext.current

    // Seeded once from the view model's current value and never refreshed, because remember has no
    // key; the cast needs that value to be null or an AssetTypeItem, and the resulting local state
    // is what AssetTypeListContent receives.
    val lastSelection = remember { mutableStateOf(viewModel.lastSelection.value as AssetTypeItem?) }
    val assetTypeState = viewModel.assetTypeStateFlow.collectAsState()
    if (assetTypeState.value is AssetTypeState.AssetTypeResponseState) {
        Column(modifier = modifier) {
            Text(
                style = MaterialTheme.typography.titleMedium.copy(
                    color = colorResource(R.color.titleColorAssetType)
                ),
                text = language.get("AssetType", "Asset Type"),
                modifier = Modifier.padding(
                    top = 12.dp,
                    bottom = 12.dp
                ),
            )
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(0.dp),
                border = BorderStroke(1.dp, colorResource(R.color.textFieldBorderColor)),
                colors = CardDefaults.cardColors(containerColor = colorResource(R.color.screenBg))
            ) {
                // Content is called with the AssetTypeListContent instance as its receiver, so it
                // runs inside this card's content scope.
                with(AssetTypeListContent(language, assetTypeState, viewModel, lastSelection)) {
                    Content()
                }

            }
        }
    }
}

@Composable
fun AssetTypeSelectionScaffold(
    modifier: Modifier,
    viewModel: AssociationViewModel = viewModel(),
    onNextClicked: (OutletData, AssetTypeItem) -> Unit,
    language: Language
) {

    val context = LocalContext.current
    val outletState = viewModel.outletDetailsStateFlow.collectAsState()
    val assetTypeState = viewModel.assetTypeStateFlow.collectAsState()
    val lastSelection = viewModel.lastSelection.collectAsState()

    // The key is the State object from collectAsState, which is remembered and stays the same
    // across recompositions, so this runs when the scaffold enters composition; it fetches only
    // while the state is still Ideal, so a screen that already has a response does not fetch
    // again.
    LaunchedEffect(assetTypeState) {
        if (assetTypeState.value == AssetTypeState.Ideal) {
            viewModel.getAssetTypes()
        }
    }


    Scaffold(
        topBar = {
            TopAppBarContent(0, language).Content()
        },
        content = { paddingValues ->

            AssetTypeSelectionContent(
                modifier,
                language,
                outletState,
                lastSelection,
                { outlet, selected ->
                    val outletData = (outlet.value as? OutletDetailsState.OutletDetailsResponseState)?.response?.outletData
                    // The callback gets State holders rather than values and reads them at click
                    // time; outlet data comes only from an OutletDetailsResponseState, and if
                    // either it or the selected asset type is missing the click does nothing.
                    val assetType = selected.value as? AssetTypeItem
                    if (outletData != null && assetType != null) onNextClicked(outletData, assetType)
                },
                assetTypeState,
                viewModel
            )(paddingValues)

        }
    )
}

/**
 * A pressable box with a gradient background; when enabled is false the fill is a flat gray, made
 * of two identical gray stops, and clickable is disabled, so onClick never fires.
 */
@Composable
fun GradientButton(
    onClick: () -> Unit,
    modifier: Modifier,
    text: String,
    enabled: Boolean
) {
    val darkColor = colorResource(R.color.buttonGradientDark)
    val lightColor = colorResource(R.color.buttonGradientLight)

    val activeGradient = Brush.linearGradient(
        colors = listOf(darkColor, lightColor)
    )

    val offGradient = Brush.linearGradient(
        colors = listOf(
            Color.Gray,
            Color.Gray
        )
    )

    // The size modifier is applied after the caller's modifiers and requests 52dp on each side.
    Box(
        modifier = modifier
            .size(52.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (enabled) activeGradient else offGradient)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * A maxLines of zero or less lifts the line limit (Int.MAX_VALUE); past the limit, the value text
 * ends in an ellipsis.
 */
@Composable
fun LabelValueRow(
    modifier: Modifier,
    label: String,
    value: String,
    maxLines: Int = 1
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The trailing space keeps the value from running into the label.
        Text(
            text = "$label ",
            color = colorResource(R.color.textFieldBorderColor),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )

        Text(
            text = value,
            color = colorResource(R.color.outletValues),
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (maxLines > 0) maxLines else Int.MAX_VALUE
        )
    }
    // This spacer is emitted outside the Row, so it lands in the caller's layout: inside a Column
    // it puts a 6dp gap after each row.
    Spacer(modifier = Modifier.size(6.dp))
}

@Composable
fun OutletCard(modifier: Modifier,outlet: OutletData? = null,payload: String,language: Language) {
    val context = LocalContext.current

    // Recomputed whenever outlet changes, so details that arrive after the first composition
    // update the empty check.
    val isOutletDetailsEmpty =
        remember(outlet) { mutableStateOf(outlet?.outletCode.isNullOrEmpty()) }

    // Outlet details win: with no outlet code the card falls back to the raw payload, and when the
    // payload is empty too nothing is shown at all.
    if (!isOutletDetailsEmpty.value) {
        Card(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(0.dp),
            border = BorderStroke(0.dp, Color.Transparent),
            colors = CardDefaults.cardColors(containerColor = colorResource(R.color.white))
        ) {
            OutletCardContent(language, outlet)
        }
    } else if (payload.isNotEmpty()) {
        Card(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(0.dp),
            border = BorderStroke(0.dp, Color.Transparent),
            colors = CardDefaults.cardColors(containerColor = colorResource(R.color.white))
        ) {
            with(AssetTypeCardContent(0, payload)) {
                Content()
            }
        }
    }
}

/**
 * The outlet found: its code, name and address.
 */
@Composable
fun OutletCardContent(language: Language, outlet: OutletData?) {
    Column(modifier = Modifier.padding(12.dp)) {
        // Missing fields become empty strings, so a null outlet still renders three labelled rows
        // with blank values.
        LabelValueRow(Modifier, language.get("OutletCode", "Outlet Code :"), outlet?.outletCode.orEmpty())
        LabelValueRow(Modifier, language.get("OutletName", "Outlet Name :"), outlet?.outletName.orEmpty())
        // Passing 0 removes the line limit, so a long address wraps in full instead of being cut
        // to one line.
        LabelValueRow(Modifier, language.get("OutletAddress", "Outlet Address :"), outlet?.outletAddress.orEmpty(), 0)
    }
}

/**
 * The outlet code field: typed, or scanned with the barcode scanner. Searching (the keyboard's
 * search action or the done icon) and a scan both report the code as searched (onSearch) and then
 * ask for it (onScan).
 */
@Composable
fun SearchOutletCodeWidget(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    onSearch: (String) -> Unit,
    onScan: (String) -> Unit,
    language: Language
) {
    // Every search, typed or scanned, calls onSearch before onScan with the same code.
    val search: (String) -> Unit = { code ->
        onSearch(code)
        onScan(code)
    }
    // A scanned code goes through onValueChange first, so the caller's copy matches the scan
    // before the search runs; typed text reaches the search only through onDone.
    BarcodeTextField(
        value = value,
        onValueChange = onValueChange,
        label = placeholder,
        onDone = search,
        onBarcodeScanResult = { code ->
            onValueChange(code)
            search(code)
        },
        language = language
    )
}

@Composable
 fun BarcodeTextField(
    modifier : Modifier = Modifier,
    value: String,
    onValueChange: (String)->Unit,
    label: String,
    onDone: ((String) -> Unit)? = null,
    onBarcodeScanResult: (String) -> Unit,
    language: Language
) {
        val context = LocalContext.current

    // Seeded once from value with no key, so later changes to the value parameter do not reach the
    // field; from then on only typing and scans change what it shows.
    var localValue by remember { mutableStateOf(value) }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on onBarcodeScanResult, so a new callback instance rebuilds the lambda; the field text
    // is set before the callback, so the scanned code shows even if the caller ignores it.
    val onScanned : (String) -> Unit = remember(onBarcodeScanResult) {
        {code ->
            localValue = code
            onBarcodeScanResult(code)
        }
    }

    // The launcher hands each scan result to onScanned; it is started with a null input when the
    // scanner icon is tapped.
    val launcher = rememberLauncherForActivityResult(ScanContract(), onScanned)

    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = localValue,
            onValueChange = {
                localValue = it
                onValueChange(it) },
            modifier = Modifier
                .weight(0.8f)
                .heightIn(min = 48.dp),
            label = {
                Text(label)
            },
            // Submits the current text the same way as the keyboard action
            trailingIcon = {
                if (onDone != null) {
                    // The icon exists only when onDone is supplied, the same condition that makes
                    // the keyboard's action key Search instead of Default.
                    IconButton(onClick = {
                        onDone(localValue)
                        keyboardController?.hide()
                    }) {
                        Icon(imageVector = Icons.Default.Done, contentDescription = null)
                    }
                }
            },
            shape = RoundedCornerShape(6.dp),
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                imeAction = if (onDone != null) ImeAction.Search else ImeAction.Default
            ),
            keyboardActions = KeyboardActions(
                onSearch = {
                    onDone?.invoke(localValue)
                    keyboardController?.hide()
                }
            ),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colorResource(R.color.textFieldBorderColor),
                unfocusedBorderColor = colorResource(R.color.textFieldBorderColor),
                cursorColor = colorResource(R.color.textFieldBorderColor)
            )
        )

        Spacer(modifier = Modifier.width(4.dp))

        Icon(
            painter = painterResource(R.drawable.ic_barcode_scanner),
            contentDescription = "Scan Barcode",
            modifier = Modifier
                .weight(0.2f)
                .align(Alignment.CenterVertically)
                .clickable {
                    // The keyboard is hidden before the scanner opens so it does not stay over the
                    // field while scanning.
                    keyboardController?.hide()
                    launcher.launch(null)
                },
            tint = Color.Unspecified
        )
    }
}
