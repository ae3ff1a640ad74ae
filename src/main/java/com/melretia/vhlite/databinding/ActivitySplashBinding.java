/*
 * Abstract binding with no views of its own.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Bindings
 */
public abstract class ActivitySplashBinding extends ViewDataBinding {
    public ActivitySplashBinding(Object bindingComponent, View root, int localFieldCount) {
        // Forwards the component, root and local field count unchanged to ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
    }
}
