package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Bindings
 */
public abstract class ActivityForgotPassword1Binding extends ViewDataBinding {
    @NonNull
    public final ToolbarBinding toolbar;


    public ActivityForgotPassword1Binding(DataBindingComponent bindingComponent, View root, ToolbarBinding toolbar) {
        // The 1 passed to the superclass means one observed field: the included toolbar.
        super(bindingComponent, root, 1);
        this.toolbar = toolbar;
    }
}
