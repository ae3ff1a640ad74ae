/*
 * Sealed set of states for an asset-type request: loading, a failure message, a received
 * AssetTypeResponse, or the idle Ideal state.
 */
package com.melretia.vhlite.ui.assetTypeSelection.state

import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeResponse

sealed class AssetTypeState {
    data object Loading : AssetTypeState()
    class Failure(val error: String) : AssetTypeState()
    class AssetTypeResponseState(val response: AssetTypeResponse) : AssetTypeState()
    data object Ideal : AssetTypeState()
}
