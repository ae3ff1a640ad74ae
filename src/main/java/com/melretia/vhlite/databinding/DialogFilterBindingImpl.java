/*
 * Builds the dialog_filter binding by letting mapBindings scan the inflated tree for the ids
 * listed in a static table. Each found view lands at its table index, and the constructor passes
 * each one, cast, to the parent constructor in that constructor's parameter order. The layout has
 * no variables or observed fields, so only one dirty flag is kept. The constructor sets it through
 * invalidateAll, hasPendingBindings reports it, and executeBindings clears it without touching any
 * view. synchronized(this) guards every access to the flag.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.R;

public class DialogFilterBindingImpl extends DialogFilterBinding  {

    /**
     * No included layouts, so mapBindings gets null for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Table from view id to array index. Indexes run 1 to 32, and index 0 holds the root
        // ConstraintLayout, which has no id here. Ids are snake_case while fields are camelCase:
        // R.id.title_textview at index 1 ends up in titleTextview.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_textview, 1);
        sViewsWithIds.put(R.id.reset_button, 2);
        sViewsWithIds.put(R.id.view, 3);
        sViewsWithIds.put(R.id.smart_device_label, 4);
        sViewsWithIds.put(R.id.guideline, 5);
        sViewsWithIds.put(R.id.guideline2, 6);
        sViewsWithIds.put(R.id.guideline3, 7);
        sViewsWithIds.put(R.id.wellington_checkbox, 8);
        sViewsWithIds.put(R.id.sellavia_checkbox, 9);
        sViewsWithIds.put(R.id.download_start_time_textview, 10);
        sViewsWithIds.put(R.id.asc_desc_radioGroup, 11);
        sViewsWithIds.put(R.id.asc_radio_button, 12);
        sViewsWithIds.put(R.id.desc_radio_button, 13);
        sViewsWithIds.put(R.id.arrow_right_imageview, 14);
        sViewsWithIds.put(R.id.advance_filter_label, 15);
        sViewsWithIds.put(R.id.advance_filter_checkbox, 16);
        sViewsWithIds.put(R.id.select_serial_mac_radioGroup, 17);
        sViewsWithIds.put(R.id.mac_radio_button, 18);
        sViewsWithIds.put(R.id.serial_radio_button, 19);
        sViewsWithIds.put(R.id.mac_and_serial_edittext, 20);
        sViewsWithIds.put(R.id.date_filter_label, 21);
        sViewsWithIds.put(R.id.start_date_button, 22);
        sViewsWithIds.put(R.id.to_label, 23);
        sViewsWithIds.put(R.id.end_date_button, 24);
        sViewsWithIds.put(R.id.user_label, 25);
        sViewsWithIds.put(R.id.user_radioGroup, 26);
        sViewsWithIds.put(R.id.current_user_button, 27);
        sViewsWithIds.put(R.id.all_user_button, 28);
        sViewsWithIds.put(R.id.group, 29);
        sViewsWithIds.put(R.id.view2, 30);
        sViewsWithIds.put(R.id.apply_filter_button, 31);
        sViewsWithIds.put(R.id.view3, 32);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 33 leaves room for the root at index 0 plus the 32 ids in sViewsWithIds. A new id at
        // index 33 would need this size raised to 34.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private DialogFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not index order. For example,
        // advanceFilterCheckbox comes first from bindings[16], and sellaviaCheckbox comes from
        // bindings[9], the index of R.id.sellavia_checkbox.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (android.widget.RadioButton) bindings[28]
            , (android.widget.Button) bindings[31]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.RadioGroup) bindings[11]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioButton) bindings[27]
            , (android.widget.TextView) bindings[21]
            , (android.widget.RadioButton) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[24]
            , (androidx.constraintlayout.widget.Group) bindings[29]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.EditText) bindings[20]
            , (android.widget.RadioButton) bindings[18]
            , (android.widget.Button) bindings[2]
            , (android.widget.RadioGroup) bindings[17]
            , (android.widget.RadioButton) bindings[19]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[22]
            , (android.widget.CheckBox) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[25]
            , (android.widget.RadioGroup) bindings[26]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[30]
            , (android.view.View) bindings[32]
            , (android.widget.CheckBox) bindings[8]
            );
        // The root at index 0 must be a ConstraintLayout, or this cast throws ClassCastException.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag after mapping. setRootTag then stores this binding on root, where
        // later bind calls on that view look for it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the one flag bit in use, replacing the all-ones initial value.
                mDirtyFlags = 0x1L;
        }
        // The rebind is requested outside the synchronized block and runs later through
        // executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero flag means a rebind is pending. Here that is only the 0x1 set by
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
