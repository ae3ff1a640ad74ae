/*
 * Provides two shared composables: a modal message dialog with an OK button, and a helper that
 * requests the BLE runtime permissions once on entering composition. The helper calls back only
 * when every permission is granted.
 */
package com.melretia.vhlite.ui.association

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun MessageDialog(title: String?, message: String, enabled: Boolean = true, onOkClick: () -> Unit) {
    // Dismiss requests are ignored, so back presses and outside taps do nothing. The caller must
    // stop showing the dialog from onOkClick, and enabled = false blocks even that.
    Dialog(onDismissRequest = { }) {
        Card {
            Column(modifier = Modifier.padding(16.dp)) {
                title?.let { Text(text = it) }
                Text(text = message)
                TextButton(onClick = onOkClick, enabled = enabled) {
                    Text(text = "OK")
                }
            }
        }
    }
}

@Composable
fun ManageBlePermissions(onPermissionsGranted: () -> Unit) {
    val context = LocalContext.current

    val permissionsToRequest = remember {
        // Android 12 (S) and later need the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime
        // permissions, while older versions request only fine location. The array is remembered
        // across recompositions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        val granted = perms.values.all { it }
        if (granted) {
            onPermissionsGranted()
        }
    }

    // The Unit key launches the request once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        launcher.launch(permissionsToRequest)
    }
}
