package com.melretia.vhlite.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Plain view binding with no data variables and no members here.
 */
public final class FragmentThreeBinding implements ViewBinding {
}
