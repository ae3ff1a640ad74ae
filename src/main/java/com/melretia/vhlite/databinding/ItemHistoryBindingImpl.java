/*
 * Shows one upload/download history record in a list row, driven by two variables: a
 * SqLiteLogHistory record and a Boolean that turns the cooler-related icons on. Each setter stores
 * its value, sets its own bit in mDirtyFlags and asks for a rebind. executeBindings later copies
 * and clears those bits under the object lock, then redraws only the sections that the bits cover.
 * The cooler, location and ghost-cooler views depend on both variables, while the background,
 * times, durations, identifier and status text depend only on the record. The record must be set
 * before a pass runs, because most of executeBindings reads it directly.
 */
package com.melretia.vhlite.databinding;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Guideline;

import com.melretia.vhlite.BR;
import com.melretia.vhlite.R;
import com.melretia.vhlite.common.BindingAdapter;
import com.zendeto.androidlelibrary.date.DateUtils;
import com.zendeto.androidlelibrary.localization.Language;

public class ItemHistoryBindingImpl extends ItemHistoryBinding {

    /**
     * Maps layout view ids to fixed slots, so mapBindings puts the two guidelines, the device and
     * status labels and the two buttons at slots 24 to 30 of the bindings array.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guidelineStart, 24);
        sViewsWithIds.put(R.id.guidelineEnd, 25);
        sViewsWithIds.put(R.id.txtDeviceLabel, 26);
        sViewsWithIds.put(R.id.txtDeviceType, 27);
        sViewsWithIds.put(R.id.txtStatusLabel, 28);
        sViewsWithIds.put(R.id.btnView1, 29);
        sViewsWithIds.put(R.id.btnView, 30);
    }
    /**
     * The inner ConstraintLayout is kept as a field because executeBindings switches its
     * background between the normal and the failure drawable.
     */
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public ItemHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Builds a 31-slot array of the layout's views, with slots 24 to 30 placed through
        // sViewsWithIds and the rest filled by mapBindings, and hands it to the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, null, sViewsWithIds));
    }
    private ItemHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot index must match the layout, because a cast throws ClassCastException if the
        // view found at that slot has a different type.
        super(bindingComponent, root
            , (androidx.appcompat.widget.AppCompatImageView) bindings[21]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            );
        View btnView = (View) bindings[30];
        View btnView1 = (View) bindings[29];
        Guideline guidelineEnd = (Guideline) bindings[25];
        Guideline guidelineStart = (Guideline) bindings[24];
        this.imgCooler.setTag(null);
        this.locationView.setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.tvDownloadFinishLabel.setTag(null);
        this.tvDownloadFinishTime.setTag(null);
        this.tvDownloadFinishTimeLabel.setTag(null);
        this.tvDownloadFinishTimeValue.setTag(null);
        this.tvDownloadStartLabel.setTag(null);
        this.tvDownloadStartTime.setTag(null);
        this.tvDownloadTakenLabel.setTag(null);
        this.tvDownloadTakenValue.setTag(null);
        this.tvGhostCooler.setTag(null);
        this.tvUploadFinishLabel.setTag(null);
        this.tvUploadFinishTime.setTag(null);
        this.tvUuidLabel.setTag(null);
        this.tvUuidValue.setTag(null);
        this.txtStatus.setTag(null);
        this.txtUploadFinishLabel.setTag(null);
        this.txtUploadFinishTime.setTag(null);
        this.txtUploadStartLabel.setTag(null);
        this.txtUploadStartTime.setTag(null);
        this.txtUploadTakenLabel.setTag(null);
        this.txtUploadTimeValue.setTag(null);
        // setRootTag ties the root view to this binding, and invalidateAll then sets the
        // full-rebind bit so the first pass fills every section.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x4 rather than OR-ing it in; both masks in
                // executeBindings, 0x7 and 0x6, contain this bit, so it acts like a change to both
                // variables.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Returns true from any setter call or invalidateAll until the next executeBindings clears
        // the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setShowCooler(java.lang.Boolean ShowCooler) {
        // Example: a call that sets only 0x1 passes the 0x7 test but fails the 0x6 test, so only
        // the cooler, location and ghost-cooler visibilities are redrawn.
        this.mShowCooler = ShowCooler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        synchronized(this) {
        }
        requestRebind();
    }
    @Override
    public final void setLogHistory(com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory LogHistory) {
        // Bit 0x2 passes both the 0x7 and the 0x6 tests, so a new record redraws every section of
        // the row.
        this.mLogHistory = LogHistory;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        synchronized(this) {
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The copy and the clear happen together under the lock, so a setter that runs during
            // this pass sets a new bit and requests another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean showCooler = mShowCooler;
        java.lang.String logHistoryDownloadFinishTime = null;
        boolean showCoolerZero = false;
        com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory logHistory = mLogHistory;
        java.lang.String logHistoryDownloadFailureReason = null;
        java.lang.String logHistoryUploadStartTime = null;
        java.lang.String logHistoryUploadFailureReason = null;
        java.lang.String logHistoryUploadFinishTime = null;
        java.lang.String logHistoryDownloadStartTime = null;

        if ((dirtyFlags & 0x7L) != 0) {
                // A null Boolean leaves showCoolerZero false, which hides the cooler icon, the
                // location icon and the ghost-cooler label.
                if (showCooler != null) {
                    // read showCooler.booleanValue()
                    showCoolerZero = showCooler.booleanValue();
                }


                // The six strings are read only when the record is non-null and bit 0x2 or 0x4 is
                // set; otherwise they stay null and go to the adapters as null.
                if ((dirtyFlags & 0x6L) != 0 && logHistory != null) {
                    // read logHistory.getDownloadFinishTime()
                    logHistoryDownloadFinishTime = logHistory.getDownloadFinishTime();
                    // read logHistory.getDownloadFailureReason()
                    logHistoryDownloadFailureReason = logHistory.getDownloadFailureReason();
                    // read logHistory.getUploadStartTime()
                    logHistoryUploadStartTime = logHistory.getUploadStartTime();
                    // read logHistory.getUploadFailureReason()
                    logHistoryUploadFailureReason = logHistory.getUploadFailureReason();
                    // read logHistory.getUploadFinishTime()
                    logHistoryUploadFinishTime = logHistory.getUploadFinishTime();
                    // read logHistory.getDownloadStartTime()
                    logHistoryDownloadStartTime = logHistory.getDownloadStartTime();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The icon is hidden when the flag is off, or when the record is not a ghost cooler
            // and its cooler id is empty. Example: flag true, ghost false and id "" give GONE,
            // while flag true and ghost true give VISIBLE whatever the id.
            this.imgCooler.setVisibility((!logHistory.isGhostCooler() && TextUtils.isEmpty(logHistory.getCoolerId())) || !showCoolerZero ? View.GONE : View.VISIBLE);
            // The red icon marks a ghost cooler; the image is set even when the icon ends up GONE.
            if (logHistory.isGhostCooler()) {
                this.imgCooler.setImageResource(R.drawable.ic_history_cooler_red);
            } else {
                this.imgCooler.setImageResource(R.drawable.ic_history_cooler);
            }
            // the location icon shows when either the outlet or the device has coordinates
            boolean hasOutletLocation = logHistory.getOutletLatitude() != 0.0 && logHistory.getOutletLongitude() != 0.0;
            // A pair counts only if both parts are non-zero, so latitude 0.0 with longitude 12.5
            // is treated as no location.
            boolean hasDeviceLocation = logHistory.getDeviceLatitude() != 0.0 && logHistory.getDeviceLongitude() != 0.0;
            this.locationView.setVisibility((hasDeviceLocation || hasOutletLocation) && showCoolerZero ? View.VISIBLE : View.GONE);
            this.tvGhostCooler.setVisibility(logHistory.isGhostCooler() && showCoolerZero ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A ghost cooler always gets the failure background. Any other record gets the failure
            // background if either failure reason is non-empty, and the rounded one when both are
            // empty.
            if (logHistory.isGhostCooler()) {
                this.mboundView1.setBackground(this.mboundView1.getContext().getDrawable(R.drawable.history_fail_background));
            } else if (TextUtils.isEmpty(logHistory.getDownloadFailureReason())
                    && TextUtils.isEmpty(logHistory.getUploadFailureReason())) {
                this.mboundView1.setBackground(this.mboundView1.getContext().getDrawable(R.drawable.round_corner));
            } else {
                this.mboundView1.setBackground(this.mboundView1.getContext().getDrawable(R.drawable.history_fail_background));
            }
            // Each time label and value is shown only when its raw string is non-empty, and
            // setDateText formats that same string into the value view.
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.tvDownloadFinishLabel, logHistoryDownloadFinishTime);
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.tvDownloadFinishTime, logHistoryDownloadFinishTime);
            com.melretia.vhlite.common.BindingAdapter.setDateText(this.tvDownloadFinishTime, logHistoryDownloadFinishTime);
            // The download failure reason goes into the views named for the download finish time,
            // and they are visible only when the reason is non-empty.
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.tvDownloadFinishTimeLabel, logHistoryDownloadFailureReason);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDownloadFinishTimeValue, logHistoryDownloadFailureReason);
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.tvDownloadFinishTimeValue, logHistoryDownloadFailureReason);
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.tvDownloadStartLabel, logHistoryDownloadStartTime);
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.tvDownloadStartTime, logHistoryDownloadStartTime);
            com.melretia.vhlite.common.BindingAdapter.setDateText(this.tvDownloadStartTime, logHistoryDownloadStartTime);
            // A duration needs both times; each must be a decimal long string, or Long.parseLong
            // throws NumberFormatException.
            boolean hasDownloadTimes = !TextUtils.isEmpty(logHistory.getDownloadStartTime())
                    && !TextUtils.isEmpty(logHistory.getDownloadFinishTime());
            this.tvDownloadTakenLabel.setVisibility(hasDownloadTimes ? View.VISIBLE : View.GONE);
            this.tvDownloadTakenValue.setVisibility(hasDownloadTimes ? View.VISIBLE : View.GONE);
            if (hasDownloadTimes) {
                long millisecond = DateUtils.getMillisecond(Long.parseLong(logHistory.getDownloadStartTime()),
                        Long.parseLong(logHistory.getDownloadFinishTime()));
                // Example with millisecond 97323456: seconds 97323, minutes 1622 and hours 27,
                // with dayHours 24, so the hour part is 3 + 24 = 27. The other parts are 1622 % 60
                // = 2 minutes, 97323 % 60 = 3 seconds and 456 ms. Each part goes through
                // padWithZero and is joined with ':' and '.'.
                long seconds = millisecond / 1000L;
                long minutes = seconds / 60L;
                long hours = minutes / 60L;
                long dayHours = hours / 24L * 24L;
                this.tvDownloadTakenValue.setText(BindingAdapter.padWithZero(hours % 24L + dayHours) + ":"
                        + BindingAdapter.padWithZero(minutes % 60L) + ":"
                        + BindingAdapter.padWithZero(seconds % 60L) + "."
                        + BindingAdapter.padWithZero(millisecond % 1000L));
            } else {
                // Clears the text so a value from an earlier record does not stay in the hidden
                // view.
                this.tvDownloadTakenValue.setText("");
            }
            // The upload failure reason fills tvUploadFinishTime, and its label is shown only when
            // the reason is non-empty.
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.tvUploadFinishLabel, logHistoryUploadFailureReason);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUploadFinishTime, logHistoryUploadFailureReason);
            // A non-empty MAC address wins for both the label and the value. Otherwise the label
            // names the serial number and the value is the serial number, or "-" when both are
            // empty. Each Language lookup passes a key and default English text.
            if (!TextUtils.isEmpty(logHistory.getMacAddress())) {
                this.tvUuidLabel.setText(Language.getInstance().get("MACAddress", "MAC Address"));
            } else {
                this.tvUuidLabel.setText(Language.getInstance().get("SerialNumber", "Serial Number"));
            }
            if (!TextUtils.isEmpty(logHistory.getMacAddress())) {
                this.tvUuidValue.setText(logHistory.getMacAddress());
            } else if (!TextUtils.isEmpty(logHistory.getSerialNumber())) {
                this.tvUuidValue.setText(logHistory.getSerialNumber());
            } else {
                this.tvUuidValue.setText("-");
            }
            // Shows Completed in green when both failure reasons are empty, else Incomplete in
            // red. Unlike the background, this ignores the ghost mark, so a ghost cooler with no
            // failure reasons gets the failure background but a Completed status.
            if (TextUtils.isEmpty(logHistory.getDownloadFailureReason())
                    && TextUtils.isEmpty(logHistory.getUploadFailureReason())) {
                this.txtStatus.setTextColor(this.txtStatus.getContext().getColor(R.color.vhlite_dark_green));
                this.txtStatus.setText(Language.getInstance().get("Completed", "Completed"));
            } else {
                this.txtStatus.setTextColor(Color.RED);
                this.txtStatus.setText(Language.getInstance().get("Incomplete", "Incomplete"));
            }
            // The upload start and finish views follow the same visibility and date rules as the
            // download ones.
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.txtUploadFinishLabel, logHistoryUploadFinishTime);
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.txtUploadFinishTime, logHistoryUploadFinishTime);
            com.melretia.vhlite.common.BindingAdapter.setDateText(this.txtUploadFinishTime, logHistoryUploadFinishTime);
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.txtUploadStartLabel, logHistoryUploadStartTime);
            com.melretia.vhlite.common.BindingAdapter.setVisibleIfNotEmpty(this.txtUploadStartTime, logHistoryUploadStartTime);
            com.melretia.vhlite.common.BindingAdapter.setDateText(this.txtUploadStartTime, logHistoryUploadStartTime);
            // Same check, parse requirement and hour/minute/second/millisecond arithmetic as the
            // download duration above.
            boolean hasUploadTimes = !TextUtils.isEmpty(logHistory.getUploadStartTime())
                    && !TextUtils.isEmpty(logHistory.getUploadFinishTime());
            this.txtUploadTakenLabel.setVisibility(hasUploadTimes ? View.VISIBLE : View.GONE);
            this.txtUploadTimeValue.setVisibility(hasUploadTimes ? View.VISIBLE : View.GONE);
            if (hasUploadTimes) {
                long millisecond = DateUtils.getMillisecond(Long.parseLong(logHistory.getUploadStartTime()),
                        Long.parseLong(logHistory.getUploadFinishTime()));
                long seconds = millisecond / 1000L;
                long minutes = seconds / 60L;
                long hours = minutes / 60L;
                long dayHours = hours / 24L * 24L;
                this.txtUploadTimeValue.setText(BindingAdapter.padWithZero(hours % 24L + dayHours) + ":"
                        + BindingAdapter.padWithZero(minutes % 60L) + ":"
                        + BindingAdapter.padWithZero(seconds % 60L) + "."
                        + BindingAdapter.padWithZero(millisecond % 1000L));
            } else {
                this.txtUploadTimeValue.setText("");
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): showCooler
        flag 1 (0x2L): logHistory
        flag 2 (0x4L): full rebind
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Sends each known BR id to its setter and returns true; a value of the wrong type throws
        // ClassCastException, and any other id returns false.
        if (BR.showCooler == variableId) {
            setShowCooler((Boolean) variable);
        } else if (BR.logHistory == variableId) {
            setLogHistory((com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }
}
