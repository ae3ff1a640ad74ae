/*
 * Gives one history list row typed access to each view of its layout and to two bound values, the
 * ghost-cooler flag and the SqLiteLogHistory record. A concrete subclass passes the root view and
 * every child view to the constructor, which keeps them in final fields. That subclass also
 * implements the two setters, whose values live in the protected fields. Callers reach the views
 * through the public fields and change the row's bound values through setShowCooler and
 * setLogHistory.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

/**
 * Bindings for one history row; its variables are showCooler and logHistory.
 */
public abstract class ItemHistoryBinding extends ViewDataBinding {
    /**
     * Shows the cooler details icon.
     */
    @NonNull
    public final AppCompatImageView imgCooler;
    /**
     * Shows the outlet location icon.
     */
    @NonNull
    public final AppCompatImageView locationView;
    @NonNull
    public final AppCompatTextView txtDeviceLabel;
    @NonNull
    public final AppCompatTextView txtDeviceType;
    @NonNull
    public final AppCompatTextView tvDownloadFinishLabel;
    @NonNull
    public final AppCompatTextView tvDownloadFinishTime;
    /**
     * Shows the download failure reason label.
     */
    @NonNull
    public final AppCompatTextView tvDownloadFinishTimeLabel;
    /**
     * Shows the download failure reason.
     */
    @NonNull
    public final AppCompatTextView tvDownloadFinishTimeValue;
    @NonNull
    public final AppCompatTextView tvDownloadStartLabel;
    @NonNull
    public final AppCompatTextView tvDownloadStartTime;
    @NonNull
    public final AppCompatTextView tvDownloadTakenLabel;
    @NonNull
    public final AppCompatTextView tvDownloadTakenValue;
    @NonNull
    public final AppCompatTextView tvGhostCooler;
    /**
     * Shows the upload failure reason label.
     */
    @NonNull
    public final AppCompatTextView tvUploadFinishLabel;
    /**
     * Shows the upload failure reason.
     */
    @NonNull
    public final AppCompatTextView tvUploadFinishTime;
    /**
     * The UUID label and value are a pair separate from the device-type views; the constructor
     * must keep them in this same order.
     */
    @NonNull
    public final AppCompatTextView tvUuidLabel;
    @NonNull
    public final AppCompatTextView tvUuidValue;
    @NonNull
    public final AppCompatTextView txtStatusLabel;
    @NonNull
    public final AppCompatTextView txtStatus;
    @NonNull
    public final AppCompatTextView txtUploadFinishLabel;
    @NonNull
    public final AppCompatTextView txtUploadFinishTime;
    @NonNull
    public final AppCompatTextView txtUploadStartLabel;
    @NonNull
    public final AppCompatTextView txtUploadStartTime;
    @NonNull
    public final AppCompatTextView txtUploadTakenLabel;
    @NonNull
    public final AppCompatTextView txtUploadTimeValue;

    /**
     * Boxed, so it stays null until setShowCooler is first called; code that reads it must handle
     * null, because unboxing a null Boolean throws.
     */
    protected Boolean mShowCooler;
    /**
     * Protected storage for the logHistory variable; it starts null and nothing here checks what
     * is put into it.
     */
    protected SqLiteLogHistory mLogHistory;

    /**
     * Takes the root and then each child view in the same order as the fields are declared. All
     * but two of the child views are AppCompatTextView, so two swapped arguments still compile but
     * wire a field to the wrong view.
     */
    public ItemHistoryBinding(DataBindingComponent bindingComponent, View root, AppCompatImageView imgCooler, AppCompatImageView locationView, AppCompatTextView txtDeviceLabel, AppCompatTextView txtDeviceType, AppCompatTextView tvDownloadFinishLabel, AppCompatTextView tvDownloadFinishTime, AppCompatTextView tvDownloadFinishTimeLabel, AppCompatTextView tvDownloadFinishTimeValue, AppCompatTextView tvDownloadStartLabel, AppCompatTextView tvDownloadStartTime, AppCompatTextView tvDownloadTakenLabel, AppCompatTextView tvDownloadTakenValue, AppCompatTextView tvGhostCooler, AppCompatTextView tvUploadFinishLabel, AppCompatTextView tvUploadFinishTime, AppCompatTextView tvUuidLabel, AppCompatTextView tvUuidValue, AppCompatTextView txtStatusLabel, AppCompatTextView txtStatus, AppCompatTextView txtUploadFinishLabel, AppCompatTextView txtUploadFinishTime, AppCompatTextView txtUploadStartLabel, AppCompatTextView txtUploadStartTime, AppCompatTextView txtUploadTakenLabel, AppCompatTextView txtUploadTimeValue) {
        // The third argument tells ViewDataBinding how many observable local fields to watch; with
        // 0 it watches none, so the row changes only through its setters.
        super(bindingComponent, root, 0);
        this.imgCooler = imgCooler;
        this.locationView = locationView;
        this.txtDeviceLabel = txtDeviceLabel;
        this.txtDeviceType = txtDeviceType;
        this.tvDownloadFinishLabel = tvDownloadFinishLabel;
        this.tvDownloadFinishTime = tvDownloadFinishTime;
        this.tvDownloadFinishTimeLabel = tvDownloadFinishTimeLabel;
        this.tvDownloadFinishTimeValue = tvDownloadFinishTimeValue;
        this.tvDownloadStartLabel = tvDownloadStartLabel;
        this.tvDownloadStartTime = tvDownloadStartTime;
        this.tvDownloadTakenLabel = tvDownloadTakenLabel;
        this.tvDownloadTakenValue = tvDownloadTakenValue;
        this.tvGhostCooler = tvGhostCooler;
        this.tvUploadFinishLabel = tvUploadFinishLabel;
        this.tvUploadFinishTime = tvUploadFinishTime;
        this.tvUuidLabel = tvUuidLabel;
        this.tvUuidValue = tvUuidValue;
        this.txtStatusLabel = txtStatusLabel;
        this.txtStatus = txtStatus;
        this.txtUploadFinishLabel = txtUploadFinishLabel;
        this.txtUploadFinishTime = txtUploadFinishTime;
        this.txtUploadStartLabel = txtUploadStartLabel;
        this.txtUploadStartTime = txtUploadStartTime;
        this.txtUploadTakenLabel = txtUploadTakenLabel;
        this.txtUploadTimeValue = txtUploadTimeValue;
    }

    /**
     * Whether the ghost cooler permission lets the row show its cooler, location and ghost marks.
     */
    public abstract void setShowCooler(Boolean showCooler);

    /**
     * No null check happens here, so what an unset or null record shows depends entirely on the
     * concrete binding's implementation.
     */
    public abstract void setLogHistory(SqLiteLogHistory logHistory);
}
