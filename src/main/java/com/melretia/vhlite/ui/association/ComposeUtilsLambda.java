/*
 * Captures the text, secondary text, enabled flag, click handler and two integer masks of an
 * ActionButton call. invoke replays that call with the Composer it is handed.
 */
package com.melretia.vhlite.ui.association;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeUtilsLambda implements Function2 {
    public final boolean enabled;
    /**
     * Passed to ActionButton unchanged; this class does not call it.
     */
    public final Function0 onClick;
    public final int defaultFlags;

    public final String text;
    public final String secondaryText;
    public final int changedFlags;

    public ComposeUtilsLambda(String text, String secondaryText, boolean enabled, Function0 onClick, int changed, int defaults) {
        this.text = text;
        this.secondaryText = secondaryText;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changedFlags = changed;
        this.defaultFlags = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The stored mask gets bit 0 set (for example, 2 becomes 3) and is then run through
        // updateChangedFlags. defaultFlags is forwarded untouched.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        ComposeUtilsKt.ActionButton(this.text, this.secondaryText, this.enabled, this.onClick, composer, updatedFlags, this.defaultFlags);
        return Unit.INSTANCE;
    }
}
