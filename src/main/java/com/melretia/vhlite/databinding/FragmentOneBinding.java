package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Plain view binding with no data variables; it holds only the root view.
 */
public final class FragmentOneBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private FragmentOneBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOneBinding bind(@NonNull View rootView) {
        return new FragmentOneBinding(rootView);
    }
}
