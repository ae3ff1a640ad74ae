/*
 * Reports a yes-or-no outcome to a callback, then resets the view model's association state to
 * Ideal. Variant 0 reports TRUE and any other variant reports FALSE, so one class can back both
 * outcomes.
 */
package com.melretia.vhlite.ui.association;

import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel;
import com.melretia.vhlite.ui.association.state.AssociationState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConfirmAssociationAction implements Function0 {
    public final int variant;
    public final Function1 callback;
    public final AssociationViewModel viewModel;

    public ConfirmAssociationAction(Function1 callback, AssociationViewModel viewModel, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // The callback runs before the reset, so while the callback runs, associationState
                // still holds its previous value.
                this.callback.invoke(Boolean.TRUE);
                this.viewModel.associationState.setValue(AssociationState.Ideal.INSTANCE);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(Boolean.FALSE);
                this.viewModel.associationState.setValue(AssociationState.Ideal.INSTANCE);
                return Unit.INSTANCE;
        }
    }
}
