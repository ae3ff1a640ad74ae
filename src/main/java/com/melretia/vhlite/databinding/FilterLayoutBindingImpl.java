/*
 * Builds the history filter binding from an inflated root. mapBindings walks the view tree and
 * fills a 32-slot array, using sViewsWithIds to place each view with an id. The private
 * constructor then casts those slots into the parent's fields. The layout has no variables and no
 * included layouts. So the dirty-flag methods track a single full-refresh bit, and executeBindings
 * has no views to write.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;

/**
 * History filter binding. The numbered fields of FilterLayoutBinding take the layout's ids in
 * alphabetical order: checkBox1..5 = chkApplyAdvanceFilter, chkBrivotec, chkNexo, chkSyos,
 * chkWellington; radioButton1..8 = rdAll, rdAllUser, rdAsc, rdCurrentUser, rdDesc, rdGhost,
 * rdMacAddress, rdSerialNumber; radioGroup1..4 = rgCoolerType, rgDownloadTime, rgSearchOption,
 * rgUserType; textView1..11 = tv (the search option label), txtAdvanceFilterLabel, txtCoolerLabel,
 * txtDeviceLabel, txtDownloadTimeLabel, txtEndDate, txtEndDateLabel, txtFilterLabel, txtStartDate,
 * txtStartDateLabel, txtUserLabel; editText = edtSearchOptionValue, filterButton = btnFilterApply,
 * filterGroup = advanceFilterGroup (the advanced section).
 */
public class FilterLayoutBindingImpl extends FilterLayoutBinding {

    /**
     * Maps each view id to its slot in the bindings array. Each number from 1 to 31 appears once.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots follow the layout order; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtFilterLabel, 1);
        sViewsWithIds.put(R.id.txtDeviceLabel, 2);
        sViewsWithIds.put(R.id.chkWellington, 3);
        sViewsWithIds.put(R.id.chkSyos, 4);
        sViewsWithIds.put(R.id.chkNexo, 5);
        sViewsWithIds.put(R.id.chkBrivotec, 6);
        sViewsWithIds.put(R.id.txtCoolerLabel, 7);
        sViewsWithIds.put(R.id.rgCoolerType, 8);
        sViewsWithIds.put(R.id.rdGhost, 9);
        sViewsWithIds.put(R.id.rdAll, 10);
        sViewsWithIds.put(R.id.txtDownloadTimeLabel, 11);
        sViewsWithIds.put(R.id.rgDownloadTime, 12);
        sViewsWithIds.put(R.id.rdAsc, 13);
        sViewsWithIds.put(R.id.rdDesc, 14);
        sViewsWithIds.put(R.id.txtAdvanceFilterLabel, 15);
        sViewsWithIds.put(R.id.chkApplyAdvanceFilter, 16);
        sViewsWithIds.put(R.id.tv, 17);
        sViewsWithIds.put(R.id.rgSearchOption, 18);
        sViewsWithIds.put(R.id.rdMacAddress, 19);
        sViewsWithIds.put(R.id.rdSerialNumber, 20);
        sViewsWithIds.put(R.id.edtSearchOptionValue, 21);
        sViewsWithIds.put(R.id.txtStartDateLabel, 22);
        sViewsWithIds.put(R.id.txtStartDate, 23);
        sViewsWithIds.put(R.id.txtEndDateLabel, 24);
        sViewsWithIds.put(R.id.txtEndDate, 25);
        sViewsWithIds.put(R.id.txtUserLabel, 26);
        sViewsWithIds.put(R.id.rgUserType, 27);
        sViewsWithIds.put(R.id.rdCurrentUser, 28);
        sViewsWithIds.put(R.id.rdAllUser, 29);
        sViewsWithIds.put(R.id.advanceFilterGroup, 30);
        sViewsWithIds.put(R.id.btnFilterApply, 31);
    }
    public long mDirtyFlags;

    public FilterLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 32: slot 0 for the root plus 31 slots for views with ids. Includes are
        // null because the layout nests no other binding layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, null, sViewsWithIds));
    }

    private FilterLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order. For example, slot 16
        // (chkApplyAdvanceFilter) goes third as checkBox1, and slot 6 (chkBrivotec) goes fourth. A
        // wrong slot of a different type throws ClassCastException; one of the same type silently
        // swaps two views.
        super(bindingComponent, root, (Group) bindings[30], (AppCompatButton) bindings[31], (AppCompatCheckBox) bindings[16],
                (AppCompatCheckBox) bindings[6], (AppCompatCheckBox) bindings[5], (AppCompatCheckBox) bindings[4],
                (AppCompatCheckBox) bindings[3], (AppCompatEditText) bindings[21], (AppCompatRadioButton) bindings[10],
                (AppCompatRadioButton) bindings[29], (AppCompatRadioButton) bindings[13], (AppCompatRadioButton) bindings[28],
                (AppCompatRadioButton) bindings[14], (AppCompatRadioButton) bindings[9], (AppCompatRadioButton) bindings[19],
                (AppCompatRadioButton) bindings[20], (RadioGroup) bindings[8], (RadioGroup) bindings[12],
                (RadioGroup) bindings[18], (RadioGroup) bindings[27], (AppCompatTextView) bindings[17],
                (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[2],
                (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[25], (AppCompatTextView) bindings[24],
                (AppCompatTextView) bindings[1], (AppCompatTextView) bindings[23], (AppCompatTextView) bindings[22],
                (AppCompatTextView) bindings[26]);
        // Tags the root with this binding, so the binding can be found again from its view.
        setRootTag(root);
        // Sets the refresh bit and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        // mDirtyFlags is only read or written under this object's lock, here and in
        // hasPendingBindings and invalidateAll.
        synchronized (this) {
            // Clearing the flag is the whole pass: with no variables, there is nothing to push
            // into the views.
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
        // No included binding to ask, unlike the home bindings, which also check their include.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit, because no observed field or variable claims a bit of its own.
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
        // Nothing is observed, so no field change ever calls for a rebind.
        return false;
    }
}
