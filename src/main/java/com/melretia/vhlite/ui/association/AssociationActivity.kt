/*
 * Hosts the Compose association screen inside a data-binding layout and returns to the caller once
 * association completes.
 */
package com.melretia.vhlite.ui.association

import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.Modifier
import androidx.databinding.DataBindingUtil
import com.melretia.vhlite.R
import com.melretia.vhlite.base.BaseActivity
import com.melretia.vhlite.databinding.ActivityAssetTypeSelectionBinding
import com.zendeto.androidlelibrary.localization.Language

class AssociationActivity : BaseActivity() {
    private var binding: ActivityAssetTypeSelectionBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the layout's composeView is used, and the whole screen is drawn by Compose.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_asset_type_selection)

        binding?.composeView?.apply {
            setContent {
                // The completion callback sets RESULT_OK with its argument when that is an Intent,
                // or null otherwise, then finishes. The screen itself passes null on success.
                AssociationScreen(
                    modifier = Modifier,
                    intent = intent,
                    language = Language.getInstance(),
                    onAssociationCompleted = {
                        setResult(RESULT_OK, it as? Intent)
                        finish()
                    }
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the composition before dropping the binding tears down the Compose tree with
        // the activity, which runs the screen's disposable effect that stops the BLE scan.
        binding?.composeView?.disposeComposition()
        binding = null
    }

    companion object
}
