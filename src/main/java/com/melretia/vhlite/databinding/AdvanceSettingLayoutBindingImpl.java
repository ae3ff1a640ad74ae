/*
 * Binds the advanced-settings layout, which has no data variables, to typed view references. The
 * public two-argument constructor runs mapBindings over the root to fill a 30-slot array by the
 * ids in sViewsWithIds. The private constructor then casts selected slots to their widget types
 * and hands them to the base class, and finally tags the root and invalidates. A single dirty bit
 * drives the rebind cycle: invalidateAll sets it and requests a rebind, executeBindings clears it,
 * and hasPendingBindings reads it.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;

public class AdvanceSettingLayoutBindingImpl extends AdvanceSettingLayoutBinding  {

    /**
     * Maps each view id to a binding slot, starting at 1. Every slot must stay below the array
     * size of 30 given to mapBindings; for example, scanningFrequencyGroup at 29 is the highest
     * that fits.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtServiceFrequencyLabel, 1);
        sViewsWithIds.put(R.id.txtServiceFrequencyInstruction, 2);
        sViewsWithIds.put(R.id.txtServiceFrequency, 3);
        sViewsWithIds.put(R.id.txtServiceFrequencyUnit, 4);
        sViewsWithIds.put(R.id.serviceFrequencyView, 5);
        sViewsWithIds.put(R.id.txtScanningFrequency, 6);
        sViewsWithIds.put(R.id.txtScanningFrequencyInstruction, 7);
        sViewsWithIds.put(R.id.txtConfigureFrequencyLabel, 8);
        sViewsWithIds.put(R.id.txtConfigureFrequency, 9);
        sViewsWithIds.put(R.id.frequencyView, 10);
        sViewsWithIds.put(R.id.txtAutoStartLabel, 11);
        sViewsWithIds.put(R.id.txtAutoStartInstruction, 12);
        sViewsWithIds.put(R.id.switchAutoStart, 13);
        sViewsWithIds.put(R.id.autoStartView, 14);
        sViewsWithIds.put(R.id.txtScanLimitLabel, 15);
        sViewsWithIds.put(R.id.txtScanLimitInstruction, 16);
        sViewsWithIds.put(R.id.switchScanLimit, 17);
        sViewsWithIds.put(R.id.txtConfigureScanLimitLabel, 18);
        sViewsWithIds.put(R.id.txtConfigureScanLimit, 19);
        sViewsWithIds.put(R.id.scanFrequencyView, 20);
        sViewsWithIds.put(R.id.txtRSSIConfigurationLabel, 21);
        sViewsWithIds.put(R.id.txtRSSIInstruction, 22);
        sViewsWithIds.put(R.id.txtRssiInfo, 23);
        sViewsWithIds.put(R.id.txtRssiValue, 24);
        sViewsWithIds.put(R.id.btnChangeRssiValue, 25);
        sViewsWithIds.put(R.id.rssiGroup, 26);
        sViewsWithIds.put(R.id.scanLimitGroup, 27);
        sViewsWithIds.put(R.id.assetScanningTimeGroup, 28);
        sViewsWithIds.put(R.id.scanningFrequencyGroup, 29);
    }
    /**
     * Dirty bits, read and written only inside synchronized(this). 0 means nothing is pending and
     * 0x1 means a full rebind is due.
     */
    public long mDirtyFlags;

    /**
     * The array size of 30 is one more than the highest slot, 29. Null is passed for the includes
     * because this layout has none.
     */
    public AdvanceSettingLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, null, sViewsWithIds));
    }

    /**
     * Arguments follow the base constructor's parameter order, not slot order; for example, the
     * first argument is slot 25, which sViewsWithIds fills from R.id.btnChangeRssiValue. Each cast
     * throws ClassCastException if the view at that id is of another type, so slots 24 and 3 must
     * hold edit texts. Only this path tags the root and invalidates.
     */
    private AdvanceSettingLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (AppCompatButton) bindings[25], (Group) bindings[26], (Group) bindings[27], (SwitchCompat) bindings[13], (SwitchCompat) bindings[17], (AppCompatTextView) bindings[12], (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[19], (AppCompatTextView) bindings[18], (AppCompatTextView) bindings[21], (AppCompatTextView) bindings[22], (AppCompatTextView) bindings[23], (AppCompatEditText) bindings[24], (AppCompatTextView) bindings[16], (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[7], (AppCompatEditText) bindings[3], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[1], (AppCompatTextView) bindings[4]);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Unlike the array constructor, this one neither tags the root nor calls invalidateAll, so a
     * binding built straight from views has no pending rebind.
     */
    public AdvanceSettingLayoutBindingImpl(DataBindingComponent bindingComponent, View root, AppCompatButton btnChangeRssiValue, Group rssiGroup, Group scanLimitGroup, SwitchCompat switchAutoStart, SwitchCompat switchScanLimit, AppCompatTextView txtAutoStartInstruction, AppCompatTextView txtAutoStartLabel, AppCompatTextView txtConfigureFrequency, AppCompatTextView txtConfigureFrequencyLabel, AppCompatTextView txtConfigureScanLimit, AppCompatTextView txtConfigureScanLimitLabel, AppCompatTextView txtRSSIConfigurationLabel, AppCompatTextView txtRSSIInstruction, AppCompatTextView txtRssiInfo, AppCompatEditText txtRssiValue, AppCompatTextView txtScanLimitInstruction, AppCompatTextView txtScanLimitLabel, AppCompatTextView txtScanningFrequency, AppCompatTextView txtScanningFrequencyInstruction, AppCompatEditText txtServiceFrequency, AppCompatTextView txtServiceFrequencyInstruction, AppCompatTextView txtServiceFrequencyLabel, AppCompatTextView txtServiceFrequencyUnit) {
        super(bindingComponent, root, btnChangeRssiValue, rssiGroup, scanLimitGroup, switchAutoStart, switchScanLimit,
                txtAutoStartInstruction, txtAutoStartLabel, txtConfigureFrequency, txtConfigureFrequencyLabel,
                txtConfigureScanLimit, txtConfigureScanLimitLabel, txtRSSIConfigurationLabel, txtRSSIInstruction,
                txtRssiInfo, txtRssiValue, txtScanLimitInstruction, txtScanLimitLabel, txtScanningFrequency,
                txtScanningFrequencyInstruction, txtServiceFrequency, txtServiceFrequencyInstruction,
                txtServiceFrequencyLabel, txtServiceFrequencyUnit);
    }

    @Override
    public final void executeBindings() {
        // Clears the flag under the lock. With no expressions to evaluate, clearing is the whole
        // binding pass.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // Reads the flag under the same lock that invalidateAll and executeBindings use to write
        // it. For example, after invalidateAll the flag is 0x1, so this returns true until
        // executeBindings resets it to 0.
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
            mDirtyFlags = 0x1L;
        }
        // Runs outside the lock but after the flag is set, so the scheduled pass sees the dirty
        // bit.
        requestRebind();
    }

    /**
     * Returning false tells the caller that no variable id is accepted, whatever value is passed.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    /**
     * There are no observed fields, so a change callback never marks this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
