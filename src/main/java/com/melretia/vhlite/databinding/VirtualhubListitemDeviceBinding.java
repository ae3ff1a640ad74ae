package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for a virtual hub device list item; it holds only the root view.
 */
public final class VirtualhubListitemDeviceBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private VirtualhubListitemDeviceBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static VirtualhubListitemDeviceBinding bind(@NonNull View rootView) {
        return new VirtualhubListitemDeviceBinding(rootView);
    }
}
