/*
 * Holds every argument of a BarcodeTextField call so that the call can be replayed later through
 * invoke with a Composer supplied at that time. The constructor stores the modifier, text value,
 * callbacks, label, language and the two integer masks. invoke casts its first argument to
 * Composer, derives the changed mask and forwards everything in BarcodeTextField's parameter
 * order.
 */
package com.melretia.vhlite.ui.assetTypeSelection;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.zendeto.androidlelibrary.localization.Language;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class AssetTypeSelectionContentLambda implements Function2 {
    public final Modifier modifier;
    public final String label;
    /**
     * Changed mask captured at construction; invoke derives the mask it forwards from this value.
     */
    public final int changedFlags;
    public final int defaultFlags;
    public final Language language;
    public final Function1 onTrailingAction;

    public final String value;
    public final Function1 onValueChange;
    public final Function1 onLeadingAction;

    public AssetTypeSelectionContentLambda(Modifier modifier, String value, Function1 onValueChange, String label, Function1 onLeadingAction, Function1 onTrailingAction, Language language, int changed, int defaults) {
        this.modifier = modifier;
        this.value = value;
        this.onValueChange = onValueChange;
        this.label = label;
        this.onLeadingAction = onLeadingAction;
        this.onTrailingAction = onTrailingAction;
        this.language = language;
        this.changedFlags = changed;
        this.defaultFlags = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Sets bit 0 of the stored mask before passing it through updateChangedFlags, so a stored
        // 4 becomes 5. defaultFlags goes through unchanged.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        Modifier modifier = this.modifier;
        Function1 trailingAction = this.onTrailingAction;
        Language language = this.language;
        String label = this.label;
        int defaults = this.defaultFlags;
        // Argument order must match BarcodeTextField's parameters: value and onValueChange come
        // second and third, followed by label and the leading and trailing actions.
        AssetTypeSelectionScreenKt.BarcodeTextField(modifier, this.value, this.onValueChange, label, this.onLeadingAction, trailingAction, language, composer, updatedFlags, defaults);
        return Unit.INSTANCE;
    }
}
