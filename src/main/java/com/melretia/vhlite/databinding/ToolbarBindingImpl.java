package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;

/**
 * Toolbar binding with no expressions; only the title and subtitle are recorded in the id map.
 */
public class ToolbarBindingImpl extends ToolbarBinding {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The toolbar itself has no slot here, since it is passed straight into the constructor.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.subTitle, 2);
    }

    public ToolbarBindingImpl(DataBindingComponent bindingComponent, View root, AppCompatTextView subTitle,
            AppCompatTextView title, Toolbar toolbar) {
        super(bindingComponent, root, subTitle, title, toolbar);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // A single flag means full rebind, because the layout has no variables.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // With no expressions, binding only clears the pending flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
