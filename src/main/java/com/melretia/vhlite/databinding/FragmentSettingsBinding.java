/*
 * Base binding for a settings screen that exposes its views as public final fields, plus two
 * nested bindings for included layouts. The constructor passes a local field count of 2 to the
 * base class and stores each argument unchanged. The subclass that maps the layout therefore fixes
 * which view ends up in which field. That subclass also forwards invalidation, execution and
 * pending checks to the nested toolbar and advanceSettingLayout bindings.
 */
package com.melretia.vhlite.databinding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract; the concrete subclass supplies the binding cycle and decides what reaches each field.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {

    /**
     * A nested binding with its own dirty state, not a plain view. Code reaches the widgets of the
     * included layout through this binding's own fields.
     */
    public final AdvanceSettingLayoutBinding advanceSettingLayout;
    public final androidx.constraintlayout.widget.Group advanceSettingLayoutGroup;
    public final androidx.appcompat.widget.AppCompatButton btnApply, btnCancel;
    public final androidx.appcompat.widget.AppCompatRadioButton rdFast, rdGPS, rdNetwork, rdOptimize, rdSlow;
    public final androidx.appcompat.widget.SwitchCompat switchBugfender, switchRunAsVHService, switchSoundNotification, switchVibrateNotification, switchWorkingHours;
    /**
     * The second nested binding. Together with advanceSettingLayout it matches the local field
     * count of 2 passed to the base constructor.
     */
    public final ToolbarBinding toolbar;
    /**
     * The only radio group field. Its name does not say which group it holds, so check the
     * subclass's slot mapping before relying on it.
     */
    public final RadioGroup radioGroup;
    public final androidx.constraintlayout.widget.Group runInOnlyWorkingHoursGroup;
    public final androidx.appcompat.widget.AppCompatTextView txtAdvanceSettingLabel, txtBugfender, txtBugfenderInstruction, txtEndHours, txtEndHoursLabel, txtLocationAccuracy, txtLocationAccuracyInfo, txtResetLabel, txtRunAsVHService, txtRunAsVHServiceInstruction, txtScanningMode, txtScanningModeInfo, txtScanningModeInstruction, txtSettings, txtSoundInstruction, txtSoundNotification, txtStartHours, txtStartHoursLabel, txtVibrateInstruction, txtVibrateNotification, txtWorkingHours, txtWorkingHoursInstruction;

    public FragmentSettingsBinding(DataBindingComponent bindingComponent, View root,
                                      final AdvanceSettingLayoutBinding advanceSettingLayout, final Group advanceSettingLayoutGroup, final AppCompatButton btnApply, final AppCompatButton btnCancel, final AppCompatRadioButton rdFast, final AppCompatRadioButton rdGPS, final AppCompatRadioButton rdNetwork, final AppCompatRadioButton rdOptimize, final AppCompatRadioButton rdSlow, final RadioGroup radioGroup, final Group runInOnlyWorkingHoursGroup, final SwitchCompat switchBugfender, final SwitchCompat switchRunAsVHService, final SwitchCompat switchSoundNotification, final SwitchCompat switchVibrateNotification, final SwitchCompat switchWorkingHours, final ToolbarBinding toolbar, final AppCompatTextView txtAdvanceSettingLabel, final AppCompatTextView txtBugfender, final AppCompatTextView txtBugfenderInstruction, final AppCompatTextView txtEndHours, final AppCompatTextView txtEndHoursLabel, final AppCompatTextView txtLocationAccuracy, final AppCompatTextView txtLocationAccuracyInfo, final AppCompatTextView txtResetLabel, final AppCompatTextView txtRunAsVHService, final AppCompatTextView txtRunAsVHServiceInstruction, final AppCompatTextView txtScanningMode, final AppCompatTextView txtScanningModeInfo, final AppCompatTextView txtScanningModeInstruction, final AppCompatTextView txtSettings, final AppCompatTextView txtSoundInstruction, final AppCompatTextView txtSoundNotification, final AppCompatTextView txtStartHours, final AppCompatTextView txtStartHoursLabel, final AppCompatTextView txtVibrateInstruction, final AppCompatTextView txtVibrateNotification, final AppCompatTextView txtWorkingHours, final AppCompatTextView txtWorkingHoursInstruction
    ) {
        // Reserves two local field slots in the base class. The subclass's own dirty bit sits
        // above the bits those slots would use.
        super(bindingComponent, root, 2
        );
        // Each argument is stored unchanged, with no null checks. The subclass calls methods on
        // both nested bindings without checking them, so those two must never be null.
        this.advanceSettingLayout = advanceSettingLayout;
        this.advanceSettingLayoutGroup = advanceSettingLayoutGroup;
        this.btnApply = btnApply;
        this.btnCancel = btnCancel;
        this.rdFast = rdFast;
        this.rdGPS = rdGPS;
        this.rdNetwork = rdNetwork;
        this.rdOptimize = rdOptimize;
        this.rdSlow = rdSlow;
        this.radioGroup = radioGroup;
        this.runInOnlyWorkingHoursGroup = runInOnlyWorkingHoursGroup;
        this.switchBugfender = switchBugfender;
        this.switchRunAsVHService = switchRunAsVHService;
        this.switchSoundNotification = switchSoundNotification;
        this.switchVibrateNotification = switchVibrateNotification;
        this.switchWorkingHours = switchWorkingHours;
        this.toolbar = toolbar;
        this.txtAdvanceSettingLabel = txtAdvanceSettingLabel;
        this.txtBugfender = txtBugfender;
        this.txtBugfenderInstruction = txtBugfenderInstruction;
        this.txtEndHours = txtEndHours;
        this.txtEndHoursLabel = txtEndHoursLabel;
        this.txtLocationAccuracy = txtLocationAccuracy;
        this.txtLocationAccuracyInfo = txtLocationAccuracyInfo;
        this.txtResetLabel = txtResetLabel;
        this.txtRunAsVHService = txtRunAsVHService;
        this.txtRunAsVHServiceInstruction = txtRunAsVHServiceInstruction;
        this.txtScanningMode = txtScanningMode;
        this.txtScanningModeInfo = txtScanningModeInfo;
        this.txtScanningModeInstruction = txtScanningModeInstruction;
        this.txtSettings = txtSettings;
        this.txtSoundInstruction = txtSoundInstruction;
        this.txtSoundNotification = txtSoundNotification;
        this.txtStartHours = txtStartHours;
        this.txtStartHoursLabel = txtStartHoursLabel;
        this.txtVibrateInstruction = txtVibrateInstruction;
        this.txtVibrateNotification = txtVibrateNotification;
        this.txtWorkingHours = txtWorkingHours;
        this.txtWorkingHoursInstruction = txtWorkingHoursInstruction;
    }


}
