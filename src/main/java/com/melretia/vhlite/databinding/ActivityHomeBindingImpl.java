package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.melretia.vhlite.R;

/**
 * Home screen binding: the app bar holds the included toolbar and the tabs, the pager the pages.
 */
public class ActivityHomeBindingImpl extends ActivityHomeBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // 5 slots: 0 root, 1 app bar, 2 toolbar include, 3 tab layout, 4 pager. This must match
        // the count given to mapBindings below.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The toolbar include sits inside the app bar at slot 1 and takes slot 2.
        sIncludes.setIncludes(1, new String[]{"toolbar"},
            new int[]{2},
            new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tabLayout, 3);
        sViewsWithIds.put(R.id.pager, 4);
    }
    public long mDirtyFlags;

    public ActivityHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts rely on the slot numbers above. Slot 0, the root, is not passed on, and an id
        // moved to a slot of another view type fails here on inflation.
        super(bindingComponent, root, (AppBarLayout) bindings[1], (ViewPager) bindings[4], (TabLayout) bindings[3], (ToolbarBinding) bindings[2]);
        setRootTag(root);
        // Marks everything dirty so the first pass runs, the toolbar's included.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // This layout binds nothing itself; the pass only reaches the included toolbar.
        executeBindingsOn(toolbar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending if either this binding or the toolbar has work left.
        return toolbar.hasPendingBindings();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full invalidate bit; 0x1 is left for the observed toolbar binding.
            mDirtyFlags = 0x2L;
        }
        // The include keeps its own flags, so it must be invalidated too or its content would not
        // refresh.
        toolbar.invalidateAll();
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
