/*
 * Builds the home tab binding from an inflated root. mapBindings fills 15 slots, and the private
 * constructor hands them on in the parent's parameter order. The dirty state covers both this
 * binding and its included scan item. invalidateAll, hasPendingBindings and executeBindings each
 * pass through to scanLayout, so the two always refresh together.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.R;

/**
 * Home tab binding: the user's card, the scan animation and labels, and the included scan item.
 */
public class FragmentHomeBindingImpl extends FragmentHomeBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // 15 slots: 0 for the root, 1 for the view holding the include, 2 for the include, and 3
        // to 14 for the twelve views with ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        // The scan item include sits inside the content container at slot 1 and takes slot 2.
        sIncludes.setIncludes(1, new String[]{"scan_item"},
            new int[]{2},
            new int[]{R.layout.scan_item});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnStartScan, 3);
        sViewsWithIds.put(R.id.imgClient, 4);
        sViewsWithIds.put(R.id.imgFrameAnimation, 5);
        sViewsWithIds.put(R.id.txtLastLoginTime, 6);
        sViewsWithIds.put(R.id.txtLastLoginTimeLabel, 7);
        sViewsWithIds.put(R.id.txtPleaseWaitLabel, 8);
        sViewsWithIds.put(R.id.txtScanDeviceLabel, 9);
        sViewsWithIds.put(R.id.txtScanningInfo, 10);
        sViewsWithIds.put(R.id.txtScanningNearByDeviceLabel, 11);
        sViewsWithIds.put(R.id.txtServerName, 12);
        sViewsWithIds.put(R.id.txtUserName, 13);
        sViewsWithIds.put(R.id.virtualHubStatus, 14);
    }
    public long mDirtyFlags;

    public FragmentHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing sIncludes makes mapBindings create a ScanItemBinding at slot 2 instead of
        // treating it as a plain view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[1] is never passed on, since the parent has no field for the view holding the
        // include. Slot 2 arrives already cast to ScanItemBinding.
        super(bindingComponent, root, (AppCompatButton) bindings[3], (AppCompatImageView) bindings[4],
                (AppCompatImageView) bindings[5], (ScanItemBinding) bindings[2], (AppCompatTextView) bindings[6],
                (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[9],
                (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[12],
                (AppCompatTextView) bindings[13], (AppCompatTextView) bindings[14]);
        // Tags the root with this binding, so the binding can be found again from its view.
        setRootTag(root);
        // Sets the refresh bits for this binding and the include, then schedules the first pass.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs the scan item's pending work as part of this pass. This binding itself has no
        // variables to write.
        executeBindingsOn(scanLayout);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Reports pending work if the scan item has any, even when this binding's own flags are
        // clear.
        return scanLayout.hasPendingBindings();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full invalidate bit; 0x1 is left for the observed scan item binding.
            mDirtyFlags = 0x2L;
        }
        // The include is flagged first, so the rebind requested next also covers the scan item.
        scanLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing changes on its own here, so no field change starts a rebind.
        return false;
    }
}
