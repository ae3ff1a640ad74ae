/*
 * Resets one of two view-model states to its Ideal object when invoked. The variant field picks
 * which state, so one class serves two callbacks.
 */
package com.melretia.vhlite.ui.assetTypeSelection;

import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel;
import com.melretia.vhlite.ui.assetTypeSelection.state.AssetTypeState;
import com.melretia.vhlite.ui.assetTypeSelection.state.OutletDetailsState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetStateAction implements Function0 {
    public final int variant;
    public final AssociationViewModel viewModel;

    public ResetStateAction(AssociationViewModel viewModel, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Variant 0 resets assetTypeState; any other value, not just 1, resets outletDetailsState.
        switch (this.variant) {
            case 0:
                // Writes the shared Ideal singleton into the observable state, so anything reading
                // assetTypeState sees the change.
                this.viewModel.assetTypeState.setValue(AssetTypeState.Ideal.INSTANCE);
                return Unit.INSTANCE;
            default:
                this.viewModel.outletDetailsState.setValue(OutletDetailsState.Ideal.INSTANCE);
                return Unit.INSTANCE;
        }
    }
}
