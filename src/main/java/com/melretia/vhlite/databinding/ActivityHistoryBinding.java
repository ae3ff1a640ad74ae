package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

/**
 * Bindings
 */
public abstract class ActivityHistoryBinding extends ViewDataBinding {
    /**
     * Each view field is final and assigned only by the constructor.
     */
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final DrawerLayout drawerLayout;
    /**
     * The filter drawer (filter_layout) inside navigationView.
     */
    @NonNull
    public final FilterLayoutBinding filterLayout;
    /**
     * The list with its count and upload status line (history_layout).
     */
    @NonNull
    public final HistoryLayoutBinding historyLayout;
    @NonNull
    public final NavigationView navigationView;
    @NonNull
    public final ToolbarBinding toolbar;


    /**
     * Arguments follow the fields' alphabetical order. All six types differ, so a swapped pair
     * fails to compile rather than binding the wrong view.
     */
    public ActivityHistoryBinding(DataBindingComponent bindingComponent, View root, AppBarLayout appBar, DrawerLayout drawerLayout, FilterLayoutBinding filterLayout, HistoryLayoutBinding historyLayout, NavigationView navigationView, ToolbarBinding toolbar) {
        // The 3 passed to the superclass is one observed field for each included layout.
        super(bindingComponent, root, 3);
        this.appBar = appBar;
        this.drawerLayout = drawerLayout;
        this.filterLayout = filterLayout;
        this.historyLayout = historyLayout;
        this.navigationView = navigationView;
        this.toolbar = toolbar;
    }
}
