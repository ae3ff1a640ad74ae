package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Plain view binding with no data variables; it holds only the root view.
 */
public final class FragmentTwoBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private FragmentTwoBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTwoBinding bind(@NonNull View rootView) {
        return new FragmentTwoBinding(rootView);
    }
}
