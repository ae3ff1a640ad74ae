/*
 * Concrete binding for the config layout. mapBindings fills a five-slot array from the root view
 * using viewIdMap, the private constructor casts four of the slots into the base class fields, and
 * invalidateAll marks the binding dirty and requests a rebind. executeBindings has nothing to
 * apply and only clears dirtyFlags.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;
import com.melretia.vhlite.common.customviews.CustomEditText;

/**
 * Bindings
 */
public class ActivityConfigBindingImpl extends ActivityConfigBinding{

    /**
     * Slot 0 of the bindings array is the root, so the ids take slots 1 to 4 and mapBindings is
     * given a count of 5.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.txtLabelRSSIRange, 1);
        viewIdMap.put(R.id.rssi_range, 2);
        viewIdMap.put(R.id.setting_apply_config, 3);
        viewIdMap.put(R.id.cancel_cancel, 4);
    }

    // dirty flag
    public long dirtyFlags;

    public ActivityConfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }

    private ActivityConfigBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: slot 3 is the
        // apply button, slot 2 the RSSI field, slot 4 cancel and slot 1 the label. Taking the
        // wrong slot gives a ClassCastException or assigns the wrong view to a field.
        this(bindingComponent, root, (Button) bindings[3], (CustomEditText) bindings[2], (Button) bindings[4], (TextView) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }

    public ActivityConfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Button btnLogin, CustomEditText txtPassword, Button btnLogin1, TextView txtInputPassword) {
        super(bindingComponent, root, btnLogin, txtPassword, btnLogin1, txtInputPassword);
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }

    }

    @Override
    public boolean hasPendingBindings() {
        // Any non-zero flag counts as pending, so the binding stays pending from invalidateAll
        // until executeBindings clears the flag.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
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
