/*
 * Defines the states of an association call: the initial Ideal state, Loading, Failure with an
 * error text, and a completed BaseResponse.
 */
package com.melretia.vhlite.ui.association.state

import com.melretia.vhlite.networkUtils.BaseResponse

sealed class AssociationState {
    data object Ideal : AssociationState()
    data object Loading : AssociationState()
    class Failure(val error: String) : AssociationState()
    class AssociationResponseState(val response: BaseResponse) : AssociationState()

}
