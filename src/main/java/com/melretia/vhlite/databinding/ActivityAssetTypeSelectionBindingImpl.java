package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;

/**
 * Bindings
 */
public class ActivityAssetTypeSelectionBindingImpl extends ActivityAssetTypeSelectionBinding  {

    /**
     * Maps the ComposeView resource id to binding slot 1.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.composeView, 1);
    }

    public ActivityAssetTypeSelectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, ComposeView composeView) {
        super(bindingComponent, root, composeView);
    }

    @Override
    public void a() {
        synchronized(this) {
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean d() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void e() {
        synchronized(this) {
                mDirtyFlags = 1;
        }
        h();
    }
    // dirty flag
    public long mDirtyFlags;
}
