package com.melretia.vhlite.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the time picker layout; it declares no members here.
 */
public final class TimePickerBinding implements ViewBinding {
}
