/*
 * Abstract binding that exposes the config screen's apply and cancel buttons, its RSSI range field
 * (a paste-blocking CustomEditText) and the label for that field.
 */
package com.melretia.vhlite.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.common.customviews.CustomEditText;

/**
 * Bindings
 */
public abstract class ActivityConfigBinding extends ViewDataBinding {
    @NonNull
    public final Button applyButton;
    @NonNull
    public final CustomEditText rssiRangeEdit;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final TextView rssiRangeLabel;


    /**
     * Parameter names differ from the fields: btnLogin becomes applyButton, txtPassword becomes
     * rssiRangeEdit, btnLogin1 becomes cancelButton and txtInputPassword becomes rssiRangeLabel.
     */
    public ActivityConfigBinding(DataBindingComponent bindingComponent, View root, Button btnLogin, CustomEditText txtPassword, Button btnLogin1, TextView txtInputPassword) {
        super(bindingComponent, root, 0);
        this.applyButton = btnLogin;
        this.rssiRangeEdit = txtPassword;
        this.cancelButton = btnLogin1;
        this.rssiRangeLabel = txtInputPassword;
    }
}
