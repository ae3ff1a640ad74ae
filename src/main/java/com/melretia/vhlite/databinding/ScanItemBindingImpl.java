/*
 * Holds the views of a scan list row without binding any data. The layout has no variables, so the
 * dirty flag only records whether a pass is still due after construction or invalidateAll. The
 * public constructor finds views through mapBindings. The private one picks twelve group, image
 * and text views out of the array by slot and passes them to ScanItemBinding, and executeBindings
 * only clears the flag.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;

public class ScanItemBindingImpl extends ScanItemBinding {

    /**
     * Gives each id-bearing view a slot from 1 to 17 in the bindings array.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guidelineStart, 1);
        sViewsWithIds.put(R.id.guidelineEnd, 2);
        sViewsWithIds.put(R.id.txtDeviceCountLabel, 3);
        sViewsWithIds.put(R.id.txtDeviceLabel, 4);
        sViewsWithIds.put(R.id.txtDeviceValue, 5);
        sViewsWithIds.put(R.id.txtSerialNumberLabel, 6);
        sViewsWithIds.put(R.id.txtSerialNumberValue, 7);
        sViewsWithIds.put(R.id.txtMACAddressLabel, 8);
        sViewsWithIds.put(R.id.txtMACAddressValue, 9);
        sViewsWithIds.put(R.id.imgDevice, 10);
        sViewsWithIds.put(R.id.imgCooler, 11);
        sViewsWithIds.put(R.id.imgDotProgress, 12);
        sViewsWithIds.put(R.id.txtCurrentStatus, 13);
        sViewsWithIds.put(R.id.txtStatus, 14);
        sViewsWithIds.put(R.id.serialNumberView, 15);
        sViewsWithIds.put(R.id.txtWaitingForExecution, 16);
        sViewsWithIds.put(R.id.dataGroup, 17);
    }

    public ScanItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 18 must be larger than the highest slot index used, which is 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }

    private ScanItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reorders the slots into the base class's parameter order; a view of another type at any
        // slot throws ClassCastException.
        this(bindingComponent, root, (Group) bindings[17], (AppCompatImageView) bindings[11], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[13], (AppCompatTextView) bindings[14], (AppCompatTextView) bindings[16]);
        setRootTag(root);
        // The set flag makes hasPendingBindings report true until the first executeBindings runs.
        invalidateAll();
    }

    public ScanItemBindingImpl(DataBindingComponent bindingComponent, View root, Group dataGroup,
            AppCompatImageView imgCooler, AppCompatTextView txtDeviceCountLabel, AppCompatTextView txtDeviceLabel,
            AppCompatTextView txtDeviceValue, AppCompatTextView txtMACAddressLabel,
            AppCompatTextView txtMACAddressValue, AppCompatTextView txtSerialNumberLabel,
            AppCompatTextView txtSerialNumberValue, AppCompatTextView txtCurrentStatus, AppCompatTextView txtStatus,
            AppCompatTextView txtWaitingForExecution) {
        super(bindingComponent, root, dataGroup, imgCooler, txtDeviceCountLabel, txtDeviceLabel, txtDeviceValue,
                txtMACAddressLabel, txtMACAddressValue, txtSerialNumberLabel, txtSerialNumberValue, txtCurrentStatus,
                txtStatus, txtWaitingForExecution);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding uses, and it means a pass is due.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true after construction or invalidateAll until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Nothing is bound, so a pass only clears the flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;

    /**
     * Returns false for every id, so a variable set on this binding is never stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields, so this never asks for a rebind.
        return false;
    }
}
