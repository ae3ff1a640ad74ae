/*
 * Maps the history layout's four tagged views into a 5-slot array with mapBindings and casts them
 * to the base class's field types. It then runs a single-bit dirty cycle with no variables and no
 * observed fields.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.melretia.vhlite.R;

public class HistoryLayoutBindingImpl extends HistoryLayoutBinding  {

    /**
     * Field names differ from ids: R.id.imgFilter at slot 2 becomes historyButton, R.id.txtStatus
     * at slot 3 becomes statusText, and R.id.txtTotalItems at slot 1 becomes totalItemsText.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtTotalItems, 1);
        sViewsWithIds.put(R.id.imgFilter, 2);
        sViewsWithIds.put(R.id.txtStatus, 3);
        sViewsWithIds.put(R.id.recycler_view_history, 4);
    }
    public long mDirtyFlags;

    public HistoryLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 5 covers slots 0 to 4; slot 4, the recycler view, is the highest mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private HistoryLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // statusText is cast to a plain TextView, so any TextView subclass fits that slot. Slot 2,
        // by contrast, must be an AppCompatImageButton or the cast throws.
        this(bindingComponent, root, (AppCompatImageButton) bindings[2], (RecyclerView) bindings[4], (TextView) bindings[3], (AppCompatTextView) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }

    public HistoryLayoutBindingImpl(DataBindingComponent bindingComponent, View root, AppCompatImageButton historyButton, RecyclerView historyRecyclerView, TextView statusText, AppCompatTextView totalItemsText) {
        super(bindingComponent, root, historyButton, historyRecyclerView, statusText, totalItemsText);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Set before requestRebind, so the scheduled pass and hasPendingBindings both see work
            // pending.
            mDirtyFlags = 0x1L;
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
}
