package com.melretia.vhlite.ui.assetTypeSelection

import androidx.compose.runtime.Composable

object ComposableSingletonsAssetTypeSelectionScreenKt {

	// Navigation icon of the asset type selection top bar
	@JvmField
	val navigationIcon: @Composable () -> Unit = { }

	/**
	 * Empty content, so this slot renders nothing.
	 */
	@JvmField
	val secondaryContent: @Composable () -> Unit = { }
}
