/*
 * Finds the toolbar layout's views and passes them to ToolbarBinding. With no variables, its
 * binding pass only clears the single dirty bit set at construction or by invalidateAll.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;

public class ToolbarBindingImpl extends ToolbarBinding {

    /**
     * Title goes to slot 1 and subTitle to slot 2; slot 0 is filled by mapBindings and cast to
     * Toolbar below.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.subTitle, 2);
    }

    public ToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots cover indices 0 to 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reorders the slots into the base parameter order: subtitle from slot 2, title from 1,
        // toolbar from 0. A view of the wrong type throws ClassCastException.
        this(bindingComponent, root, (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[1], (Toolbar) bindings[0]);
        setRootTag(root);
        invalidateAll();
    }

    public ToolbarBindingImpl(DataBindingComponent bindingComponent, View root, AppCompatTextView subTitle,
            AppCompatTextView title, Toolbar toolbar) {
        super(bindingComponent, root, subTitle, title, toolbar);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Marks a pass as due, so hasPendingBindings returns true.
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
        // There is no data to bind, so clearing the bit is the whole pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;

    /**
     * Returns false for any id, so nothing set here is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no rebind is requested.
        return false;
    }
}
