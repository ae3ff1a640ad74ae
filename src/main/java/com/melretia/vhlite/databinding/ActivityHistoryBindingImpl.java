/*
 * Concrete binding for the history screen, which nests three child bindings (toolbar, history list
 * and filter panel), each built from its own layout. mapBindings fills eight slots from the
 * include table and viewIdMap, and the private constructor hands the app bar, drawer, navigation
 * view and the three child bindings to the base class. executeBindings, hasPendingBindings and
 * invalidateAll each handle this binding's flag first and then the toolbar, history and filter
 * children, in that order.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melretia.vhlite.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

/**
 * Bindings
 */
public class ActivityHistoryBindingImpl extends ActivityHistoryBinding{

    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(8);
    public static final SparseIntArray viewIdMap;
    static {
        // Each setIncludes call names the index of the parent view that holds the include (here 1,
        // 2 and 3) and the slot that the child binding fills: history_layout goes in slot 5,
        // toolbar in slot 4 and filter_layout in slot 6.
        includes.setIncludes(1,
                new String[] {"history_layout"},
                new int[] {5},
                new int[] {R.layout.history_layout});
        includes.setIncludes(2,
                new String[] {"toolbar"},
                new int[] {4},
                new int[] {R.layout.toolbar});
        includes.setIncludes(3,
                new String[] {"filter_layout"},
                new int[] {6},
                new int[] {R.layout.filter_layout});
        viewIdMap = new SparseIntArray();
        // The drawer is the only plain view looked up by id, and it takes slot 7.
        viewIdMap.put(R.id.drawerLayout, 7);
    }
    // dirty flag
    public long dirtyFlags;

    public ActivityHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includes, viewIdMap));
    }

    /**
     * Slot 1 holds the list's container, 2 the app bar and 3 the navigation view.
     */
    private ActivityHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 4, 5 and 6 supply the child bindings and slot 7 the drawer; slot 1 is located but
        // not passed on.
        this(bindingComponent, root, (AppBarLayout) bindings[2], (DrawerLayout) bindings[7], (FilterLayoutBinding) bindings[6], (HistoryLayoutBinding) bindings[5], (NavigationView) bindings[3], (ToolbarBinding) bindings[4]);
        setRootTag(root);
        invalidateAll();
    }

    public ActivityHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, AppBarLayout appBar, DrawerLayout drawerLayout, FilterLayoutBinding filterLayout, HistoryLayoutBinding historyLayout, NavigationView navigationView, ToolbarBinding toolbar) {
        super(bindingComponent, root, appBar, drawerLayout, filterLayout, historyLayout, navigationView, toolbar);
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
        executeBindingsOn(toolbar);
        executeBindingsOn(historyLayout);
        executeBindingsOn(filterLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true when this binding or any of its three children still has bindings to
        // execute; the children are checked in the same order in which they are executed.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (historyLayout.hasPendingBindings()) {
            return true;
        }
        if (filterLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x8L;
        }
        toolbar.invalidateAll();
        historyLayout.invalidateAll();
        filterLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
