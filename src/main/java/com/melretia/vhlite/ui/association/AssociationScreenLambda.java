/*
 * Stores the arguments of an AssociationScreen call (the modifier, view model, launching Intent,
 * result callback and language) so that invoke can rerun the screen with a Composer given later.
 * The changed mask invoke forwards is computed from a constant rather than from constructor input.
 */
package com.melretia.vhlite.ui.association;

import android.content.Intent;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel;
import com.zendeto.androidlelibrary.localization.Language;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class AssociationScreenLambda implements Function2 {
    public final Language language;

    public final Modifier modifier;
    public final AssociationViewModel viewModel;
    public final Intent intent;
    /**
     * Handed straight to AssociationScreen; this class never calls it itself.
     */
    public final Function1 onResult;

    public AssociationScreenLambda(Modifier modifier, AssociationViewModel viewModel, Intent intent, Function1 onResult, Language language, int changed) {
        this.modifier = modifier;
        this.viewModel = viewModel;
        this.intent = intent;
        this.onResult = onResult;
        this.language = language;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The mask is built from the constant 1, so the forwarded value depends only on
        // updateChangedFlags and not on any stored field.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(1);
        AssociationScreenKt.AssociationScreen(this.modifier, this.viewModel, this.intent, this.onResult, this.language, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
