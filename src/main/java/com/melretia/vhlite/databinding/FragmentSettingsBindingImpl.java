/*
 * Builds the settings-screen binding from an inflated root. mapBindings walks the view tree into a
 * 52-slot array, using sViewsWithIds for plain views and sIncludes to create bindings for the two
 * included layouts at slots 2 and 3. The private constructor then casts slots to widget types and
 * nested binding types and hands them to the base class. One dirty bit, 0x4, drives the cycle, and
 * every step is forwarded to the toolbar and advanced-settings bindings, so this binding stays
 * pending while either child is.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.R;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding  {

    /**
     * Records which included layout sits under which parent slot and which slot receives its
     * binding.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // The size must equal the slot count passed to mapBindings below, 52.
        sIncludes = new ViewDataBinding.IncludedLayouts(52);
        // Under parent slot 0, the include with layout R.layout.toolbar becomes a binding at slot
        // 2, which the private constructor casts to ToolbarBinding.
        sIncludes.setIncludes(0, new String[]{"toolbar"},
            new int[]{2},
            new int[]{R.layout.toolbar});
        // Under parent slot 1, the advance_setting_layout include becomes a binding at slot 3,
        // later cast to AdvanceSettingLayoutBinding. sViewsWithIds therefore starts at 4 so it
        // does not collide with slots 2 and 3.
        sIncludes.setIncludes(1, new String[]{"advance_setting_layout"},
            new int[]{3},
            new int[]{R.layout.advance_setting_layout});
        // Plain view ids map to slots 4 to 51; for example, R.id.rdGPS goes to slot 44, which the
        // private constructor passes as the rdGPS argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guidelineStart, 4);
        sViewsWithIds.put(R.id.guidelineEnd, 5);
        sViewsWithIds.put(R.id.txtSettings, 6);
        sViewsWithIds.put(R.id.txtResetLabel, 7);
        sViewsWithIds.put(R.id.txtRunAsVHService, 8);
        sViewsWithIds.put(R.id.txtRunAsVHServiceInstruction, 9);
        sViewsWithIds.put(R.id.switchRunAsVHService, 10);
        sViewsWithIds.put(R.id.runAsVHServiceView, 11);
        sViewsWithIds.put(R.id.txtScanningMode, 12);
        sViewsWithIds.put(R.id.rgScanningMode, 13);
        sViewsWithIds.put(R.id.rdOptimize, 14);
        sViewsWithIds.put(R.id.rdSlow, 15);
        sViewsWithIds.put(R.id.rdFast, 16);
        sViewsWithIds.put(R.id.txtScanningModeInstruction, 17);
        sViewsWithIds.put(R.id.txtScanningModeInfo, 18);
        sViewsWithIds.put(R.id.scanModeView, 19);
        sViewsWithIds.put(R.id.txtWorkingHours, 20);
        sViewsWithIds.put(R.id.switchWorkingHours, 21);
        sViewsWithIds.put(R.id.txtWorkingHoursInstruction, 22);
        sViewsWithIds.put(R.id.txtStartHoursLabel, 23);
        sViewsWithIds.put(R.id.txtStartHours, 24);
        sViewsWithIds.put(R.id.txtEndHoursLabel, 25);
        sViewsWithIds.put(R.id.txtEndHours, 26);
        sViewsWithIds.put(R.id.workingHoursView, 27);
        sViewsWithIds.put(R.id.txtVibrateNotification, 28);
        sViewsWithIds.put(R.id.txtVibrateInstruction, 29);
        sViewsWithIds.put(R.id.switchVibrateNotification, 30);
        sViewsWithIds.put(R.id.vibrateNotificationView, 31);
        sViewsWithIds.put(R.id.txtSoundNotification, 32);
        sViewsWithIds.put(R.id.txtSoundInstruction, 33);
        sViewsWithIds.put(R.id.switchSoundNotification, 34);
        sViewsWithIds.put(R.id.soundNotificationView, 35);
        sViewsWithIds.put(R.id.txtBugfender, 36);
        sViewsWithIds.put(R.id.txtBugfenderInstruction, 37);
        sViewsWithIds.put(R.id.switchBugfender, 38);
        sViewsWithIds.put(R.id.bugfenderView, 39);
        sViewsWithIds.put(R.id.txtLocationAccuracy, 40);
        sViewsWithIds.put(R.id.txtLocationAccuracyInfo, 41);
        sViewsWithIds.put(R.id.rgLocationAccuracy, 42);
        sViewsWithIds.put(R.id.rdNetwork, 43);
        sViewsWithIds.put(R.id.rdGPS, 44);
        sViewsWithIds.put(R.id.accuracyView, 45);
        sViewsWithIds.put(R.id.txtAdvanceSettingLabel, 46);
        sViewsWithIds.put(R.id.btnView, 47);
        sViewsWithIds.put(R.id.runInOnlyWorkingHoursGroup, 48);
        sViewsWithIds.put(R.id.advanceSettingLayoutGroup, 49);
        sViewsWithIds.put(R.id.btnApply, 50);
        sViewsWithIds.put(R.id.btnCancel, 51);
    }
    /**
     * Dirty bits, accessed only inside synchronized(this); 0x4 is the only value ever set here.
     */
    public long mDirtyFlags;

    public FragmentSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 52 slots cover 0 and 1 as the parents of the includes, 2 and 3 for the included
        // bindings, and 4 to 51 for the mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 52, sIncludes, sViewsWithIds));
    }

    private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order; for example,
        // the radioGroup argument is slot 13, mapped from R.id.rgScanningMode. A slot whose view
        // has another type makes its cast throw ClassCastException. Tagging and invalidating come
        // last because invalidateAll dereferences both nested bindings, which must already be
        // stored in their fields.
        this(bindingComponent, root, (AdvanceSettingLayoutBinding) bindings[3], (Group) bindings[49], (AppCompatButton) bindings[50], (AppCompatButton) bindings[51], (AppCompatRadioButton) bindings[16], (AppCompatRadioButton) bindings[44], (AppCompatRadioButton) bindings[43], (AppCompatRadioButton) bindings[14], (AppCompatRadioButton) bindings[15], (RadioGroup) bindings[13], (Group) bindings[48], (SwitchCompat) bindings[38], (SwitchCompat) bindings[10], (SwitchCompat) bindings[34], (SwitchCompat) bindings[30], (SwitchCompat) bindings[21], (ToolbarBinding) bindings[2], (AppCompatTextView) bindings[46], (AppCompatTextView) bindings[36], (AppCompatTextView) bindings[37], (AppCompatTextView) bindings[26], (AppCompatTextView) bindings[25], (AppCompatTextView) bindings[40], (AppCompatTextView) bindings[41], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[12], (AppCompatTextView) bindings[18], (AppCompatTextView) bindings[17], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[33], (AppCompatTextView) bindings[32], (AppCompatTextView) bindings[24], (AppCompatTextView) bindings[23], (AppCompatTextView) bindings[29], (AppCompatTextView) bindings[28], (AppCompatTextView) bindings[20], (AppCompatTextView) bindings[22]);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Neither tags the root nor invalidates, so a binding built straight from views has no pending
     * rebind until invalidateAll is called.
     */
    public FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, AdvanceSettingLayoutBinding advanceSettingLayout, Group advanceSettingLayoutGroup, AppCompatButton btnApply, AppCompatButton btnCancel, AppCompatRadioButton rdFast, AppCompatRadioButton rdGPS, AppCompatRadioButton rdNetwork, AppCompatRadioButton rdOptimize, AppCompatRadioButton rdSlow, RadioGroup radioGroup, Group runInOnlyWorkingHoursGroup, SwitchCompat switchBugfender, SwitchCompat switchRunAsVHService, SwitchCompat switchSoundNotification, SwitchCompat switchVibrateNotification, SwitchCompat switchWorkingHours, ToolbarBinding toolbar, AppCompatTextView txtAdvanceSettingLabel, AppCompatTextView txtBugfender, AppCompatTextView txtBugfenderInstruction, AppCompatTextView txtEndHours, AppCompatTextView txtEndHoursLabel, AppCompatTextView txtLocationAccuracy, AppCompatTextView txtLocationAccuracyInfo, AppCompatTextView txtResetLabel, AppCompatTextView txtRunAsVHService, AppCompatTextView txtRunAsVHServiceInstruction, AppCompatTextView txtScanningMode, AppCompatTextView txtScanningModeInfo, AppCompatTextView txtScanningModeInstruction, AppCompatTextView txtSettings, AppCompatTextView txtSoundInstruction, AppCompatTextView txtSoundNotification, AppCompatTextView txtStartHours, AppCompatTextView txtStartHoursLabel, AppCompatTextView txtVibrateInstruction, AppCompatTextView txtVibrateNotification, AppCompatTextView txtWorkingHours, AppCompatTextView txtWorkingHoursInstruction) {
        super(bindingComponent, root, advanceSettingLayout, advanceSettingLayoutGroup, btnApply, btnCancel, rdFast,
                rdGPS, rdNetwork, rdOptimize, rdSlow, radioGroup, runInOnlyWorkingHoursGroup, switchBugfender,
                switchRunAsVHService, switchSoundNotification, switchVibrateNotification, switchWorkingHours, toolbar,
                txtAdvanceSettingLabel, txtBugfender, txtBugfenderInstruction, txtEndHours, txtEndHoursLabel,
                txtLocationAccuracy, txtLocationAccuracyInfo, txtResetLabel, txtRunAsVHService,
                txtRunAsVHServiceInstruction, txtScanningMode, txtScanningModeInfo, txtScanningModeInstruction,
                txtSettings, txtSoundInstruction, txtSoundNotification, txtStartHours, txtStartHoursLabel,
                txtVibrateInstruction, txtVibrateNotification, txtWorkingHours, txtWorkingHoursInstruction);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // The flag is cleared under the lock before the children run. An invalidateAll
            // arriving meanwhile sets it again rather than being lost.
            mDirtyFlags = 0;
        }
        // included layouts are bound after this one
        executeBindingsOn(toolbar);
        // executeBindingsOn is the base-class helper that runs a nested binding's own binding
        // pass. Both children must be non-null here.
        executeBindingsOn(advanceSettingLayout);
    }

    @Override
    public final boolean hasPendingBindings() {
        // Checks the own flag first, then each child in turn; any non-zero bit or any child with
        // work makes the result true. For example, right after executeBindings the flag is 0, so
        // the answer depends only on the toolbar and advanced-settings bindings.
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (advanceSettingLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x4 is the bit just above the two set aside by the local field count of 2 in the
            // base constructor.
            mDirtyFlags = 0x4L;
        }
        // Both children are invalidated before requestRebind, so the scheduled pass and
        // hasPendingBindings find them dirty too.
        toolbar.invalidateAll();
        advanceSettingLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Returns false for every id; the nested bindings are not consulted.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    /**
     * No field change is acted on, so the two local field slots never trigger a rebind through
     * this method.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
