/*
 * Builds the activity_settings binding by walking the inflated view tree once. It collects each
 * view whose id is in a fixed id-to-slot table and passes those views, cast to their types, to the
 * parent constructor. The layout declares no variables and no observed fields, so a single dirty
 * flag is the only binding state. The constructor sets that flag through invalidateAll, which
 * schedules a rebind. executeBindings then just clears the flag, because no values are written
 * into the views. Every read and write of the flag happens inside synchronized(this).
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.R;

public class ActivitySettingsBindingImpl extends ActivitySettingsBinding  {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its index in the array that mapBindings returns. Index 0 is left
        // for the root ScrollView, which has no entry here, so the ids fill indexes 1 to 28.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logpath_save_button, 1);
        sViewsWithIds.put(R.id.scanModeRadioGroup, 2);
        sViewsWithIds.put(R.id.fastRadioButton, 3);
        sViewsWithIds.put(R.id.mediumRadioButton, 4);
        sViewsWithIds.put(R.id.slowRadioButton, 5);
        sViewsWithIds.put(R.id.llayScanTime, 6);
        sViewsWithIds.put(R.id.txtScanTime, 7);
        sViewsWithIds.put(R.id.chkAutoStart, 8);
        sViewsWithIds.put(R.id.llayVHStopCounter, 9);
        sViewsWithIds.put(R.id.chkVHStopCounter, 10);
        sViewsWithIds.put(R.id.txtVHStopCounter, 11);
        sViewsWithIds.put(R.id.serviceFrequency, 12);
        sViewsWithIds.put(R.id.runAsService, 13);
        sViewsWithIds.put(R.id.runForegroundMode, 14);
        sViewsWithIds.put(R.id.byPassDozeMode, 15);
        sViewsWithIds.put(R.id.wellingtonConnectionRetryEnable, 16);
        sViewsWithIds.put(R.id.qaMode, 17);
        sViewsWithIds.put(R.id.enable_notification, 18);
        sViewsWithIds.put(R.id.useNotificationVibration, 19);
        sViewsWithIds.put(R.id.useNotificationSound, 20);
        sViewsWithIds.put(R.id.networkBaseLocation, 21);
        sViewsWithIds.put(R.id.gpsBaseLocation, 22);
        sViewsWithIds.put(R.id.runOnlyInWorkingHours, 23);
        sViewsWithIds.put(R.id.llayRunOnlyInWorkingHours, 24);
        sViewsWithIds.put(R.id.btnClockInTime, 25);
        sViewsWithIds.put(R.id.btnClockOutTime, 26);
        sViewsWithIds.put(R.id.setting_apply, 27);
        sViewsWithIds.put(R.id.setting_cancel, 28);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivitySettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 is one more than the highest index in sViewsWithIds (28). Adding an id to the table
        // at a new index means raising this size to match.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ActivitySettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the index that sViewsWithIds gave that id. For example, btnClockInTime
        // is the first view argument and comes from bindings[25], the index of
        // R.id.btnClockInTime. The 0 matches onFieldChange, which never reports a change.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[25]
            , (android.widget.Button) bindings[26]
            , (android.widget.CheckBox) bindings[15]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[18]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[22]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Button) bindings[1]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[21]
            , (android.widget.CheckBox) bindings[17]
            , (android.widget.CheckBox) bindings[13]
            , (android.widget.CheckBox) bindings[14]
            , (android.widget.CheckBox) bindings[23]
            , (android.widget.RadioGroup) bindings[2]
            , (com.melretia.vhlite.common.customviews.CustomEditText) bindings[12]
            , (android.widget.Button) bindings[27]
            , (android.widget.Button) bindings[28]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.CheckBox) bindings[20]
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.CheckBox) bindings[16]
            );
        // Index 0 is the layout root, cast to ScrollView. If the root of activity_settings becomes
        // another view type, this cast throws ClassCastException.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the root's tag once mapping is done. setRootTag then tags root with this binding,
        // so a later bind on the same view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used. This replaces the all-ones starting value with a single
                // pending flag.
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released. It schedules executeBindings rather than running it
        // here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
