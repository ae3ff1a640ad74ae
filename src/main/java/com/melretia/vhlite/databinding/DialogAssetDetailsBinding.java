/*
 * Holds the asset details dialog's views as final fields, each set once by the constructor: one
 * close image and seven text views.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Bindings
 */
public abstract class DialogAssetDetailsBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView ivClose;
    /**
     * All seven text views share the type AppCompatTextView, and only their names tell them apart.
     * The constructor's argument order decides which view lands in which field.
     */
    @NonNull
    public final AppCompatTextView tvAssetId;
    @NonNull
    public final AppCompatTextView tvEquipId;
    @NonNull
    public final AppCompatTextView tvTechId;
    @NonNull
    public final AppCompatTextView tvTitle;
    @NonNull
    public final AppCompatTextView txtAssetOrCoolerId;
    @NonNull
    public final AppCompatTextView txtEquipmentId;
    @NonNull
    public final AppCompatTextView txtTechnicalId;


    public DialogAssetDetailsBinding(DataBindingComponent bindingComponent, View root, AppCompatImageView ivClose, AppCompatTextView tvAssetId, AppCompatTextView tvEquipId, AppCompatTextView tvTechId, AppCompatTextView tvTitle, AppCompatTextView txtAssetOrCoolerId, AppCompatTextView txtEquipmentId, AppCompatTextView txtTechnicalId) {
        // No observed fields: the dialog's views are set directly, and the base class watches
        // nothing.
        super(bindingComponent, root, 0);
        this.ivClose = ivClose;
        this.tvAssetId = tvAssetId;
        this.tvEquipId = tvEquipId;
        this.tvTechId = tvTechId;
        this.tvTitle = tvTitle;
        this.txtAssetOrCoolerId = txtAssetOrCoolerId;
        this.txtEquipmentId = txtEquipmentId;
        this.txtTechnicalId = txtTechnicalId;
    }
}
