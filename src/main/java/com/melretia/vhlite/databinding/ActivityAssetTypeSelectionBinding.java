/*
 * Abstract data binding for a layout whose only exposed view is a ComposeView, held in a final
 * field that is set once in the constructor.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Bindings
 */
public abstract class ActivityAssetTypeSelectionBinding extends ViewDataBinding {
    @NonNull
    public final ComposeView composeView;


    public ActivityAssetTypeSelectionBinding(DataBindingComponent bindingComponent, View root, ComposeView composeView) {
        // Passes a local field count of 0 to ViewDataBinding.
        super(bindingComponent, root, 0);
        this.composeView = composeView;
    }
}
