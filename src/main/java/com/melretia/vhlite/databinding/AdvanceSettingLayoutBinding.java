/*
 * Holds the advanced settings panel's views as final fields, each set once by the constructor. The
 * panel has two switches, two editable fields, one button, two ConstraintLayout Groups and the
 * text views around them. The class is abstract, so a concrete subclass supplies the views.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Bindings
 */
public abstract class AdvanceSettingLayoutBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatButton btnChangeRssiValue;
    /**
     * A Group shows or hides every view it references with one visibility change. The layout lists
     * the views it covers.
     */
    @NonNull
    public final Group rssiGroup;
    /**
     * Works the same way as rssiGroup. Hiding this one does not touch any view outside its own
     * list.
     */
    @NonNull
    public final Group scanLimitGroup;
    @NonNull
    public final SwitchCompat switchAutoStart;
    @NonNull
    public final SwitchCompat switchScanLimit;
    @NonNull
    public final AppCompatTextView txtAutoStartInstruction;
    @NonNull
    public final AppCompatTextView txtAutoStartLabel;
    @NonNull
    public final AppCompatTextView txtConfigureFrequency;
    @NonNull
    public final AppCompatTextView txtConfigureFrequencyLabel;
    @NonNull
    public final AppCompatTextView txtConfigureScanLimit;
    @NonNull
    public final AppCompatTextView txtConfigureScanLimitLabel;
    @NonNull
    public final AppCompatTextView txtRSSIConfigurationLabel;
    @NonNull
    public final AppCompatTextView txtRSSIInstruction;
    @NonNull
    public final AppCompatTextView txtRssiInfo;
    /**
     * Editable, unlike txtRssiInfo and the other text views here. Its text is whatever the user
     * typed and may be empty, so any numeric use needs parsing and an empty check.
     */
    @NonNull
    public final AppCompatEditText txtRssiValue;
    @NonNull
    public final AppCompatTextView txtScanLimitInstruction;
    @NonNull
    public final AppCompatTextView txtScanLimitLabel;
    @NonNull
    public final AppCompatTextView txtScanningFrequency;
    @NonNull
    public final AppCompatTextView txtScanningFrequencyInstruction;
    /**
     * Also editable user input. txtServiceFrequencyUnit is a separate text view beside it, so the
     * text read from here holds only what the user typed.
     */
    @NonNull
    public final AppCompatEditText txtServiceFrequency;
    @NonNull
    public final AppCompatTextView txtServiceFrequencyInstruction;
    @NonNull
    public final AppCompatTextView txtServiceFrequencyLabel;
    @NonNull
    public final AppCompatTextView txtServiceFrequencyUnit;


    /**
     * Eighteen of the parameters are AppCompatTextView, and the two editable fields share the type
     * AppCompatEditText. A swapped argument compiles without error and binds the wrong view, so
     * the order here must match the caller's.
     */
    public AdvanceSettingLayoutBinding(DataBindingComponent bindingComponent, View root, AppCompatButton btnChangeRssiValue, Group rssiGroup, Group scanLimitGroup, SwitchCompat switchAutoStart, SwitchCompat switchScanLimit, AppCompatTextView txtAutoStartInstruction, AppCompatTextView txtAutoStartLabel, AppCompatTextView txtConfigureFrequency, AppCompatTextView txtConfigureFrequencyLabel, AppCompatTextView txtConfigureScanLimit, AppCompatTextView txtConfigureScanLimitLabel, AppCompatTextView txtRSSIConfigurationLabel, AppCompatTextView txtRSSIInstruction, AppCompatTextView txtRssiInfo, AppCompatEditText txtRssiValue, AppCompatTextView txtScanLimitInstruction, AppCompatTextView txtScanLimitLabel, AppCompatTextView txtScanningFrequency, AppCompatTextView txtScanningFrequencyInstruction, AppCompatEditText txtServiceFrequency, AppCompatTextView txtServiceFrequencyInstruction, AppCompatTextView txtServiceFrequencyLabel, AppCompatTextView txtServiceFrequencyUnit) {
        // No observed fields: none of these views or values is watched for changes, so the base
        // class registers nothing.
        super(bindingComponent, root, 0);
        this.btnChangeRssiValue = btnChangeRssiValue;
        this.rssiGroup = rssiGroup;
        this.scanLimitGroup = scanLimitGroup;
        this.switchAutoStart = switchAutoStart;
        this.switchScanLimit = switchScanLimit;
        this.txtAutoStartInstruction = txtAutoStartInstruction;
        this.txtAutoStartLabel = txtAutoStartLabel;
        this.txtConfigureFrequency = txtConfigureFrequency;
        this.txtConfigureFrequencyLabel = txtConfigureFrequencyLabel;
        this.txtConfigureScanLimit = txtConfigureScanLimit;
        this.txtConfigureScanLimitLabel = txtConfigureScanLimitLabel;
        this.txtRSSIConfigurationLabel = txtRSSIConfigurationLabel;
        this.txtRSSIInstruction = txtRSSIInstruction;
        this.txtRssiInfo = txtRssiInfo;
        this.txtRssiValue = txtRssiValue;
        this.txtScanLimitInstruction = txtScanLimitInstruction;
        this.txtScanLimitLabel = txtScanLimitLabel;
        this.txtScanningFrequency = txtScanningFrequency;
        this.txtScanningFrequencyInstruction = txtScanningFrequencyInstruction;
        this.txtServiceFrequency = txtServiceFrequency;
        this.txtServiceFrequencyInstruction = txtServiceFrequencyInstruction;
        this.txtServiceFrequencyLabel = txtServiceFrequencyLabel;
        // The last assignment; all fields are final and never change after this constructor
        // returns.
        this.txtServiceFrequencyUnit = txtServiceFrequencyUnit;
    }
}
