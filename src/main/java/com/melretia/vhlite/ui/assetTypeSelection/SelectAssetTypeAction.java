/*
 * Records a chosen AssetTypeItem in two places when invoked: the view model's last-selection
 * holder and a MutableState supplied by the caller. An integer variant fixed at construction picks
 * the branch that invoke runs.
 */
package com.melretia.vhlite.ui.assetTypeSelection;

import androidx.compose.runtime.MutableState;

import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel;
import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SelectAssetTypeAction implements Function0 {
    public final int variant;
    public final AssetTypeItem item;
    public final AssociationViewModel viewModel;
    /**
     * Caller-owned state that receives the selected item alongside the view model's record.
     */
    public final MutableState state;

    public SelectAssetTypeAction(AssetTypeItem item, AssociationViewModel viewModel, MutableState state, int variant) {
        this.variant = variant;
        this.item = item;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                AssetTypeItem assetTypeItem = this.item;
                // The same item object goes into both holders, so the view model's last selection
                // and the caller's state refer to one instance.
                this.viewModel.getLastSelection().setValue(assetTypeItem);
                this.state.setValue(assetTypeItem);
                return Unit.INSTANCE;
            default:
                AssetTypeItem otherAssetTypeItem = this.item;
                this.viewModel.getLastSelection().setValue(otherAssetTypeItem);
                this.state.setValue(otherAssetTypeItem);
                return Unit.INSTANCE;
        }
    }
}
