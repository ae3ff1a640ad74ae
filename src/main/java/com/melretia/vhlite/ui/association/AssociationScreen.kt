/*
 * Reads the association request from the launching intent and asks for BLE permissions. Once they
 * are granted, it starts a view-model scan for the device. The RSSI of a found device is kept in
 * local state and passed, along with the barcode and outlet-key states, to the content composable.
 * The scan and association flows are collected as Compose state, so each emission recomposes the
 * screen. A disposable effect stops the scanner when the screen leaves composition.
 */
package com.melretia.vhlite.ui.association

import android.content.Intent
import android.os.Build
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.ui.assetTypeSelection.TopAppBarContent
import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel
import com.melretia.vhlite.ui.association.network.AssociationRequest
import com.melretia.vhlite.ui.association.state.SmartDeviceScanState
import com.zendeto.androidlelibrary.localization.Language

@Composable
fun AssociationScreen(
    modifier: Modifier,
    model: AssociationViewModel = viewModel(),
    intent: Intent? = null,
    onAssociationCompleted: (Intent?) -> Unit,
    language: Language
) {
    val context = LocalContext.current
    val assetBarcode = remember { mutableStateOf("") }
    val outletKey = remember { mutableStateOf("") }
	val rssi = remember { mutableStateOf("") }

    // API 33 (Tiramisu) and later use the typed getParcelableExtra overload, and older versions
    // fall back to the untyped one. Either way the result is null when the intent or the extra is
    // absent.
    val associationReqData: AssociationRequest? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent?.getParcelableExtra(
            "com.melretia.vhlite.associationReqData",
            AssociationRequest::class.java
        )
    } else {
        intent?.getParcelableExtra("com.melretia.vhlite.associationReqData")
    }

    // The scan for the device's RSSI starts only after every BLE permission is granted, and only
    // if the intent carried request data.
    ManageBlePermissions(onPermissionsGranted = {
        associationReqData?.let {
            model.startScan(it)
        }
    })

    val scanState = model.smartDeviceScanStateFlow.collectAsState().value
	// This runs during composition, so rssi is rewritten on each recomposition that sees
	// DeviceFound. If device is null, the stored text becomes "null".
	if (scanState is SmartDeviceScanState.DeviceFound) {
		rssi.value = scanState.device?.rssi.toString()
        MyBugfender.Log.e("AssociationScreen", "RSSI: ${rssi.value}")
	}

	// Ensure scanning is stopped when screen is disposed
	DisposableEffect(Unit) {
		// Keyed on Unit, the effect is set up once on entry, and the returned StopScanOnDispose
		// runs when the screen leaves composition.
		StopScanOnDispose(model)
	}
    val state = model.associationStateFlow.collectAsState()

    // AssociationScreenContent returns a function of the padding, which is invoked at once with
    // the Scaffold's inner padding.
    Scaffold(
        topBar = {
            TopAppBarContent(3, language).Content()
        }
    ) { innerPadding ->
        AssociationScreenContent(
            modifier = modifier,
            associationState = state,
            language = language,
            associationRequest = associationReqData,
            viewModel = model,
            onAssociationSuccess = { onAssociationCompleted(null) },
            rssiState = rssi,
            assetBarcodeState = assetBarcode,
            customerTagState = outletKey
        )(innerPadding)
    }
}
