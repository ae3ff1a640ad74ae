/*
 * A disposal result that stops the view model's scanner without a callback and then nulls the
 * reference. The safe call turns a later dispose into a no-op for the stop.
 */
package com.melretia.vhlite.ui.association

import androidx.compose.runtime.DisposableEffectResult
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel

class StopScanOnDispose(private val model: AssociationViewModel) : DisposableEffectResult {
    override fun dispose() {
        MyBugfender.Log.i("AssociationViewModel", "---- Stop Scan ----")
        model.scanner?.stopScanDeviceWithoutCallback()
        model.scanner = null
    }
}
