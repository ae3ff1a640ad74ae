/*
 * Gives one scan list row typed access to its views: a constraint-layout Group, the cooler image
 * and the text views for device count, device, serial number, MAC address and the two statuses.
 * The class declares no bound variables, so callers set text and visibility directly through the
 * public fields.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Bindings
 */
public abstract class ScanItemBinding extends ViewDataBinding {
    /**
     * Groups the device, serial number and MAC address rows.
     */
    @NonNull
    public final Group dataGroup;
    @NonNull
    public final AppCompatImageView imgCooler;
    @NonNull
    public final AppCompatTextView txtDeviceCountLabel;
    @NonNull
    public final AppCompatTextView txtDeviceLabel;
    @NonNull
    public final AppCompatTextView txtDeviceValue;
    @NonNull
    public final AppCompatTextView txtMACAddressLabel;
    @NonNull
    public final AppCompatTextView txtMACAddressValue;
    @NonNull
    public final AppCompatTextView txtSerialNumberLabel;
    @NonNull
    public final AppCompatTextView txtSerialNumberValue;
    /**
     * txtCurrentStatus and txtStatus are distinct views; writing to one leaves the other
     * unchanged.
     */
    @NonNull
    public final AppCompatTextView txtCurrentStatus;
    @NonNull
    public final AppCompatTextView txtStatus;
    @NonNull
    public final AppCompatTextView txtWaitingForExecution;


    /**
     * Arguments follow the field order; nearly all are AppCompatTextView, so a misplaced argument
     * still compiles but binds the wrong view.
     */
    public ScanItemBinding(DataBindingComponent bindingComponent, View root, Group dataGroup, AppCompatImageView imgCooler, AppCompatTextView txtDeviceCountLabel, AppCompatTextView txtDeviceLabel, AppCompatTextView txtDeviceValue, AppCompatTextView txtMACAddressLabel, AppCompatTextView txtMACAddressValue, AppCompatTextView txtSerialNumberLabel, AppCompatTextView txtSerialNumberValue, AppCompatTextView txtCurrentStatus, AppCompatTextView txtStatus, AppCompatTextView txtWaitingForExecution) {
        // The 0 declares no observable local fields, which fits a binding that has no variables.
        super(bindingComponent, root, 0);
        this.dataGroup = dataGroup;
        this.imgCooler = imgCooler;
        this.txtDeviceCountLabel = txtDeviceCountLabel;
        this.txtDeviceLabel = txtDeviceLabel;
        this.txtDeviceValue = txtDeviceValue;
        this.txtMACAddressLabel = txtMACAddressLabel;
        this.txtMACAddressValue = txtMACAddressValue;
        this.txtSerialNumberLabel = txtSerialNumberLabel;
        this.txtSerialNumberValue = txtSerialNumberValue;
        this.txtCurrentStatus = txtCurrentStatus;
        this.txtStatus = txtStatus;
        this.txtWaitingForExecution = txtWaitingForExecution;
    }
}
