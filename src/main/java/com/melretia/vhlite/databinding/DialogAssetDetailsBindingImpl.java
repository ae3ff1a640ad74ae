/*
 * Binds the asset-details dialog layout, which has no data variables, to typed view references.
 * mapBindings fills a 9-slot array from sViewsWithIds, and the private constructor casts slots 1
 * to 8 to one image view and seven text views. A single dirty bit then runs the set, clear and
 * query cycle across invalidateAll, executeBindings and hasPendingBindings.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;

public class DialogAssetDetailsBindingImpl extends DialogAssetDetailsBinding  {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.ivClose, 2);
        sViewsWithIds.put(R.id.txtAssetOrCoolerId, 3);
        sViewsWithIds.put(R.id.tvAssetId, 4);
        sViewsWithIds.put(R.id.txtEquipmentId, 5);
        sViewsWithIds.put(R.id.tvEquipId, 6);
        sViewsWithIds.put(R.id.txtTechnicalId, 7);
        sViewsWithIds.put(R.id.tvTechId, 8);
    }
    public long mDirtyFlags;

    public DialogAssetDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 9 is the highest slot, 8 (R.id.tvTechId), plus one. No included layouts are passed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private DialogAssetDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Every mapped slot from 1 to 8 is passed on, reordered to the base constructor's
        // parameters; for example, ivClose comes from slot 2. That cast throws if the view there
        // is not an AppCompatImageView.
        this(bindingComponent, root, (AppCompatImageView) bindings[2], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[1], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[7]);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Does not tag the root or invalidate; only the array constructor does.
     */
    public DialogAssetDetailsBindingImpl(DataBindingComponent bindingComponent, View root, AppCompatImageView ivClose, AppCompatTextView tvAssetId, AppCompatTextView tvEquipId, AppCompatTextView tvTechId, AppCompatTextView tvTitle, AppCompatTextView txtAssetOrCoolerId, AppCompatTextView txtEquipmentId, AppCompatTextView txtTechnicalId) {
        super(bindingComponent, root, ivClose, tvAssetId, tvEquipId, tvTechId, tvTitle, txtAssetOrCoolerId,
                txtEquipmentId, txtTechnicalId);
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
            // The flag stays 0x1 until the next executeBindings, so hasPendingBindings returns
            // true in the meantime.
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
