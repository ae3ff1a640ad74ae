package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for the time picker layout; it holds only the root view.
 */
public final class TimePickerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private TimePickerBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TimePickerBinding bind(@NonNull View rootView) {
        return new TimePickerBinding(rootView);
    }
}
