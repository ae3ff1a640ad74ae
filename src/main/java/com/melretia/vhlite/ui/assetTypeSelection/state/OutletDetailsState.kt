/*
 * Sealed states for an outlet-details request, which keep three outcomes apart: a call that
 * returned nothing (NoDataFound), a general failure, and a missing connection.
 */
package com.melretia.vhlite.ui.assetTypeSelection.state

import com.melretia.vhlite.ui.assetTypeSelection.network.OutletDetailsResponse

sealed class OutletDetailsState {
    data object Loading : OutletDetailsState()
    data object NoDataFound : OutletDetailsState()
    class Failure(val error: String) : OutletDetailsState()
    /**
     * The message is nullable, so the UI must supply its own text when none is given.
     */
    class NoInternet(val message: String?) : OutletDetailsState()
    class OutletDetailsResponseState(val response: OutletDetailsResponse) : OutletDetailsState()
    data object Ideal : OutletDetailsState()
}
