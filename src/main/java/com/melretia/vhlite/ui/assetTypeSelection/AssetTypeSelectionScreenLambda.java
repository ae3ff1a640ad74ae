/*
 * Captures the arguments of an OutletCard call (modifier, outlet data, text, language and two
 * integer masks) so that invoke can repeat that call against a Composer supplied at invoke time.
 * invoke forwards every stored field and returns Unit.
 */
package com.melretia.vhlite.ui.assetTypeSelection;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.melretia.vhlite.ui.assetTypeSelection.network.OutletData;
import com.zendeto.androidlelibrary.localization.Language;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AssetTypeSelectionScreenLambda implements Function2 {
    public final OutletData outletData;
    public final String text;
    public final int changedFlags;
    public final int defaultFlags;
    public final Language language;
    public final Modifier modifier;

    public AssetTypeSelectionScreenLambda(Modifier modifier, OutletData outletData, String text, Language language, int changed, int defaults) {
        this.modifier = modifier;
        this.outletData = outletData;
        this.text = text;
        this.language = language;
        this.changedFlags = changed;
        this.defaultFlags = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The forwarded mask is the stored one with bit 0 set, so a stored 0 becomes 1 before
        // updateChangedFlags runs. defaultFlags passes through as is.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int defaults = this.defaultFlags;
        AssetTypeSelectionScreenKt.OutletCard(this.modifier, this.outletData, this.text, this.language, composer, updatedFlags, defaults);
        return Unit.INSTANCE;
    }
}
