/*
 * Reads a logged device record from the launching intent and cancels that device's notification.
 * It then builds an AssociationRequest from the record and shows the asset type selection UI in a
 * Compose view. Both onCreate and onNewIntent go through intentActionCheck. The layout binding
 * must be set before that call, or setContent is silently skipped.
 */
package com.melretia.vhlite.ui.assetTypeSelection

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.R
import com.melretia.vhlite.base.BaseActivity
import com.melretia.vhlite.databinding.ActivityAssetTypeSelectionBinding
import com.melretia.vhlite.services.UploadDataService
import com.melretia.vhlite.ui.association.network.AssociationRequest
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory

class AssetTypeSelectionActivity : BaseActivity() {

	private var binding: ActivityAssetTypeSelectionBinding? = null

	fun intentActionCheck(intent: Intent?) {

		// Nothing is shown unless a user is logged in.
		if (!checkUserLoggedIn()) return

		if (intent != null) {

			// From API 33 the typed lookup is used. Older versions use the untyped call with a
			// safe cast, so a value of the wrong type becomes null.
			val sqLiteLogHistory: SqLiteLogHistory? =
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					intent.getSerializableExtra("com.melretia.vhlite.associationReqData", SqLiteLogHistory::class.java)
				} else {
					@Suppress("DEPRECATION") intent.getSerializableExtra("com.melretia.vhlite.associationReqData") as? SqLiteLogHistory
				}

			MyBugfender.Log.i(TAG, "sqLiteLogHistory: $sqLiteLogHistory")

			// Without a record the screen keeps whatever content it already has.
			if (sqLiteLogHistory != null) {

				val notificationManager =
					getSystemService(NOTIFICATION_SERVICE) as NotificationManager
				notificationManager.cancel(
					UploadDataService.deviceNotificationId(sqLiteLogHistory)
				)

				// A null MAC address or serial number becomes an empty string. Outlet and asset
				// type are added later on the same object.
				val associationRequest = AssociationRequest(
					sqLiteLogHistory.macAddress.orEmpty(),
					sqLiteLogHistory.serialNumber.orEmpty(),
					sqLiteLogHistory.deviceSubType,
					sqLiteLogHistory.deviceLatitude,
					sqLiteLogHistory.deviceLongitude,
					null, null, "", ""
				)

				// Each new intent replaces the previous composition content.
				binding?.composeView?.setContent {
					AssociationLauncher(associationRequest, this).Content()
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = DataBindingUtil.setContentView(
			this@AssetTypeSelectionActivity, R.layout.activity_asset_type_selection
		)

		intentActionCheck(intent)
	}

	override fun onDestroy() {
		super.onDestroy()
		// The composition is released while the binding still exists, and only then is the binding
		// dropped.
		binding?.composeView?.disposeComposition()
		binding = null
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Storing the new intent makes later getIntent calls return it and not the original one.
		setIntent(intent)
		intentActionCheck(intent)
	}

	companion object {
		private const val TAG = "AssetTypeSelectionActivity"
	}
}
