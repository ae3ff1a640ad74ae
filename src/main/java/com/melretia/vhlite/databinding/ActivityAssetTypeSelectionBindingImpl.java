/*
 * Concrete binding for the asset type selection layout. The public constructor has mapBindings
 * walk the root view and fill a two-slot array: slot 0 for the root and slot 1 for the view with
 * id R.id.composeView. The private constructor casts slot 1 to ComposeView, tags the root and
 * marks the binding dirty. There are no variables, so executeBindings only clears mDirtyFlags, and
 * hasPendingBindings stays true from invalidateAll until the next executeBindings.
 */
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
     * Maps view ids to their slot in the bindings array; the slot count passed to mapBindings must
     * be greater than every index stored here.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.composeView, 1);
    }

    public ActivityAssetTypeSelectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private ActivityAssetTypeSelectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (ComposeView) bindings[1]);
        setRootTag(root);
        // Sets the dirty flag and requests a rebind, so executeBindings runs for the first time.
        invalidateAll();
    }

    public ActivityAssetTypeSelectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, ComposeView composeView) {
        super(bindingComponent, root, composeView);
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1;
        }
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
    // dirty flag
    public long mDirtyFlags;
}
