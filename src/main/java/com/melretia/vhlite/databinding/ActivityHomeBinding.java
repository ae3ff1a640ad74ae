/*
 * Abstract binding for the home screen that holds its app bar, view pager, tab layout and the
 * included toolbar's binding.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Bindings
 */
public abstract class ActivityHomeBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ToolbarBinding toolbar;


    public ActivityHomeBinding(DataBindingComponent bindingComponent, View root, AppBarLayout appBar, ViewPager viewPager, TabLayout tabLayout, ToolbarBinding toolbar) {
        // Reserves one local field slot in ViewDataBinding, as the forgot-password binding does
        // for its included toolbar.
        super(bindingComponent, root, 1);
        this.appBar = appBar;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
    }
}
