/*
 * Gives the home tab direct references to its views in final fields, each set once by the
 * constructor. One of these fields, scanLayout, is the nested binding of the included scan item
 * rather than a plain view. The class is abstract, so a concrete subclass supplies these objects.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Bindings
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatButton btnStartScan;
    /**
     * Long press shows the status line.
     */
    @NonNull
    public final AppCompatImageView imgClient;
    /**
     * Shows the image_set animation.
     */
    @NonNull
    public final AppCompatImageView imgFrameAnimation;
    /**
     * The included scan_item.
     */
    @NonNull
    public final ScanItemBinding scanLayout;
    @NonNull
    public final AppCompatTextView txtLastLoginTime;
    @NonNull
    public final AppCompatTextView txtLastLoginTimeLabel;
    @NonNull
    public final AppCompatTextView txtPleaseWaitLabel;
    @NonNull
    public final AppCompatTextView txtScanDeviceLabel;
    @NonNull
    public final AppCompatTextView txtScanningInfo;
    @NonNull
    public final AppCompatTextView txtScanningNearByDeviceLabel;
    @NonNull
    public final AppCompatTextView txtServerName;
    @NonNull
    public final AppCompatTextView txtUserName;
    /**
     * The last status line, hidden until imgClient is long pressed.
     */
    @NonNull
    public final AppCompatTextView virtualHubStatus;


    /**
     * Ten of the parameters are AppCompatTextView, and two are AppCompatImageView. Swapping two of
     * the same type compiles without error but binds each field to the wrong view, so callers must
     * keep exactly this order.
     */
    public FragmentHomeBinding(DataBindingComponent bindingComponent, View root, AppCompatButton btnStartScan, AppCompatImageView imgClient, AppCompatImageView imgFrameAnimation, ScanItemBinding scanLayout, AppCompatTextView txtLastLoginTime, AppCompatTextView txtLastLoginTimeLabel, AppCompatTextView txtPleaseWaitLabel, AppCompatTextView txtScanDeviceLabel, AppCompatTextView txtScanningInfo, AppCompatTextView txtScanningNearByDeviceLabel, AppCompatTextView txtServerName, AppCompatTextView txtUserName, AppCompatTextView virtualHubStatus) {
        // The 1 passed to the superclass means one observed field: the included scan layout.
        super(bindingComponent, root, 1);
        this.btnStartScan = btnStartScan;
        this.imgClient = imgClient;
        this.imgFrameAnimation = imgFrameAnimation;
        // scanLayout is a binding, not a view: its views are reached through its own fields.
        // FragmentHomeBindingImpl runs its pending work as part of this binding's pass.
        this.scanLayout = scanLayout;
        this.txtLastLoginTime = txtLastLoginTime;
        this.txtLastLoginTimeLabel = txtLastLoginTimeLabel;
        this.txtPleaseWaitLabel = txtPleaseWaitLabel;
        this.txtScanDeviceLabel = txtScanDeviceLabel;
        this.txtScanningInfo = txtScanningInfo;
        this.txtScanningNearByDeviceLabel = txtScanningNearByDeviceLabel;
        this.txtServerName = txtServerName;
        this.txtUserName = txtUserName;
        this.virtualHubStatus = virtualHubStatus;
    }
}
