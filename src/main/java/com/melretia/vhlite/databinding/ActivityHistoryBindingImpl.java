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

    /**
     * Eight slots: three included layouts in slots 4 to 6 and the drawer in slot 7.
     */
    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(8);
    public static final SparseIntArray viewIdMap;
    static {
        // Each call places one included layout under a parent index: history in slot 5, toolbar in
        // slot 4, filter in slot 6.
        includes.a(1,
                new String[] {"history_layout"},
                new int[] {5},
                new int[] {R.layout.history_layout});
        includes.a(2,
                new String[] {"toolbar"},
                new int[] {4},
                new int[] {R.layout.toolbar});
        includes.a(3,
                new String[] {"filter_layout"},
                new int[] {6},
                new int[] {R.layout.filter_layout});
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.drawerLayout, 7);
    }
    // dirty flag
    public long dirtyFlags;

    public ActivityHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, AppBarLayout appBar, DrawerLayout drawerLayout, FilterLayoutBinding filterLayout, HistoryLayoutBinding historyLayout, NavigationView navigationView, ToolbarBinding toolbar) {
        super(bindingComponent, root, appBar, drawerLayout, filterLayout, historyLayout, navigationView, toolbar);
    }

    @Override
    public void a() {
        synchronized(this) {
            dirtyFlags = 0;
        }
        toolbar.b();
        historyLayout.b();
        filterLayout.b();
    }

    @Override
    public boolean d() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.d()) {
            return true;
        }
        if (historyLayout.d()) {
            return true;
        }
        if (filterLayout.d()) {
            return true;
        }
        return false;
    }

    @Override
    public void e() {
        synchronized(this) {
            // Sets bit 0x8, then invalidates each included binding before asking for bindings to
            // be re-run.
            dirtyFlags = 0x8L;
        }
        toolbar.e();
        historyLayout.e();
        filterLayout.e();
        h();
    }
}
