/*
 * Shows a filter form inside an alert dialog. The form is filled from a FilteredItem passed in, or
 * from defaults, and a new FilteredItem goes back through FilterDialogListener when the user
 * applies it. onCreate inflates the data-bound layout and wires the listeners in initViews, then
 * restores state with applyPreviousFilter. When no item was given, applyPreviousFilter falls back
 * to resetFilter. The start and end date buttons keep their chosen times as Long millisecond tags,
 * which the date pickers read as bounds and the apply step copies out.
 */
package com.melretia.vhlite.dialog.devicefilter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.melretia.vhlite.R;
import com.melretia.vhlite.databinding.DialogFilterBinding;
import com.melretia.vhlite.utils.AnimUtils;
import com.melretia.vhlite.utils.DatePickerUtils;
import com.zendeto.androidlelibrary.config.Utils;

import java.util.Calendar;

/**
 * Serves as the click listener for every button it wires and dispatches on the view id in onClick.
 */
public class FilterDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    /**
     * This is null when either of the other two constructors is used, and the form then opens with
     * resetFilter defaults.
     */
    private FilteredItem mSelectedFilterItem;
    /**
     * May be null, in which case applying only dismisses the dialog.
     */
    private FilterDialogListener mFilterDialogListener;
    /**
     * Assigned in onCreate, so no method that touches views may run before the dialog is created.
     */
    private DialogFilterBinding mBinding;

    public interface FilterDialogListener {
        void onApplyFilter(FilteredItem selectedFilterItem);
    }

    public FilterDialog(Context context, FilteredItem filteredItem, FilterDialogListener
            filterDialogListener) {
        super(context);
        mContext = context;
        mSelectedFilterItem = filteredItem;
        mFilterDialogListener = filterDialogListener;
    }

    /**
     * Leaves both the filter item and the listener null.
     */
    public FilterDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public FilterDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allow the soft keyboard for the edit text inside the dialog
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_filter, null, false);
        setContentView(mBinding.getRoot());
        setTitle(mContext.getString(R.string.filter));
        // Listeners are attached before state is restored, so the radio change fired during the
        // restore clears the text box before the saved value is written back.
        initViews();
        applyPreviousFilter();
    }

    private void initViews() {
        // The advanced section starts collapsed, and applyPreviousFilter may expand it again.
        mBinding.group.setVisibility(View.GONE);
        mBinding.advanceFilterLabel.setOnClickListener(this);
        mBinding.startDateButton.setOnClickListener(this);
        mBinding.endDateButton.setOnClickListener(this);
        mBinding.resetButton.setOnClickListener(this);
        mBinding.applyFilterButton.setOnClickListener(this);
        // Every switch between MAC and serial empties the text box and swaps its hint, so a value
        // typed for one kind is not carried over to the other. For example, checking
        // serial_radio_button shows the serial-number hint over an empty field.
        mBinding.selectSerialMacRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            mBinding.macAndSerialEdittext.setText("");
            if (i == R.id.serial_radio_button) {
                mBinding.macAndSerialEdittext.setHint(mContext.getString(R.string.enter_serial_number));
            } else {
                mBinding.macAndSerialEdittext.setHint(mContext.getString(R.string.enter_mac_address));
            }
        });
    }

    /**
     * Copies each saved field onto its widget. A blank sort order, a blank user or a date of zero
     * or less leaves that widget as the layout set it.
     */
    private void applyPreviousFilter() {
        if (mSelectedFilterItem != null) {
            // Apply wellington filter
            mBinding.wellingtonCheckbox.setChecked(mSelectedFilterItem.isWellingtonDeviceSelected);
            // Apply sellavia filter
            mBinding.sellaviaCheckbox.setChecked(mSelectedFilterItem.isSellaviaDeviceSelected);
            // Apply sort by filter
            if (!TextUtils.isEmpty(mSelectedFilterItem.downloadStartTimeOrderBy)) {
                // Any non-empty value other than ASC, compared without case, selects descending.
                if (mSelectedFilterItem.downloadStartTimeOrderBy.equalsIgnoreCase("ASC")) {
                    mBinding.ascRadioButton.setChecked(true);
                } else {
                    mBinding.descRadioButton.setChecked(true);
                }
            }
            //Apply advance filter
            if (mSelectedFilterItem.isAdvanceFilterOn) {
                mBinding.advanceFilterCheckbox.setChecked(true);
                mBinding.group.setVisibility(View.VISIBLE);
                // The arrow is rotated to match the expanded or collapsed state, in the same way
                // as the toggle in onClick.
                AnimUtils.rotateAt90Clock(mBinding.arrowRightImageview);
            } else {
                mBinding.advanceFilterCheckbox.setChecked(false);
                mBinding.group.setVisibility(View.GONE);
                AnimUtils.rotateAt90AntiClock(mBinding.arrowRightImageview);
            }

            // Restore mac address or serial selection
            if (mSelectedFilterItem.isMacOrSerial) {
                // True means MAC and false means serial. Checking the button fires the group
                // listener, which clears the text box, so the saved text is written only after
                // this step.
                mBinding.macRadioButton.setChecked(true);
            } else {
                mBinding.serialRadioButton.setChecked(true);
            }
            if (!TextUtils.isEmpty(mSelectedFilterItem.macAddressOrSerial)) {
                mBinding.macAndSerialEdittext.setText(mSelectedFilterItem.macAddressOrSerial);
            } else {
                mBinding.macAndSerialEdittext.setText("");
            }
            // Dates are epoch milliseconds, and zero or less counts as unset. The tag keeps the
            // raw value for the pickers and the apply step, while the label shows it formatted.
            if (mSelectedFilterItem.startDate > 0) {
                mBinding.startDateButton.setTag(mSelectedFilterItem.startDate);
                mBinding.startDateButton.setText(DatePickerUtils.getDate(mSelectedFilterItem.startDate));
            }
            if (mSelectedFilterItem.endDate > 0) {
                mBinding.endDateButton.setTag(mSelectedFilterItem.endDate);
                mBinding.endDateButton.setText(DatePickerUtils.getDate(mSelectedFilterItem.endDate));
            }
            if (!TextUtils.isEmpty(mSelectedFilterItem.selectedUser)) {
                // Only CURRENT_USER, compared without case, selects the current-user button; any
                // other non-empty value selects all users.
                if (mSelectedFilterItem.selectedUser.equalsIgnoreCase("CURRENT_USER")) {
                    mBinding.currentUserButton.setChecked(true);
                } else {
                    mBinding.allUserButton.setChecked(true);
                }
            }
        } else {
            resetFilter();
        }

    }

    /**
     * Null date tags with placeholder labels are what the apply step and both pickers treat as an
     * unset date.
     */
    private void resetFilter() {
        // Set default wellington filter
        mBinding.wellingtonCheckbox.setChecked(true);
        // Set default sellavia filter
        mBinding.sellaviaCheckbox.setChecked(true);
        // Apply sort by filter
        mBinding.descRadioButton.setChecked(true);
        //Apply advance filter
        mBinding.advanceFilterCheckbox.setChecked(false);
        // This is used to select current user option
        mBinding.currentUserButton.setChecked(true);
        // This is used to select mac address option
        mBinding.macRadioButton.setChecked(true);
        //Filter by serial
        mBinding.serialRadioButton.setChecked(false);
        // Checking the MAC button above clears the text only if the selection actually changed, so
        // this line covers the case where MAC was already checked.
        mBinding.macAndSerialEdittext.setText(null);
        mBinding.startDateButton.setTag(null);
        mBinding.startDateButton.setText(mContext.getString(R.string.start_date));
        mBinding.endDateButton.setTag(null);
        mBinding.endDateButton.setText(mContext.getString(R.string.end_date));
        Utils.hideSoftKeyboard(mBinding.macAndSerialEdittext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advance_filter_label: {
                if (mBinding.group.getVisibility() == View.GONE) {
                    mBinding.group.setVisibility(View.VISIBLE);
                    AnimUtils.rotateAt90Clock(mBinding.arrowRightImageview);
                } else {
                    mBinding.group.setVisibility(View.GONE);
                    AnimUtils.rotateAt90AntiClock(mBinding.arrowRightImageview);
                }
            }
            break;
            case R.id.apply_filter_button: {
                // A new item is built on each apply, and mSelectedFilterItem is not written to
                // here.
                FilteredItem filteredItem = new FilteredItem();
                // Apply Wellington device filter
                filteredItem.isWellingtonDeviceSelected = mBinding.wellingtonCheckbox.isChecked();
                //  Apply Sellavia device filter
                filteredItem.isSellaviaDeviceSelected = mBinding.sellaviaCheckbox.isChecked();
                //Apply advance filter
                filteredItem.isAdvanceFilterOn = mBinding.advanceFilterCheckbox.isChecked();
                // -1 is RadioGroup's no-selection id, and in that case the order field is not
                // assigned.
                if (mBinding.ascDescRadioGroup.getCheckedRadioButtonId() != -1) {
                    filteredItem.downloadStartTimeOrderBy = mBinding.ascDescRadioGroup.getCheckedRadioButtonId() == R.id.asc_radio_button ? "ASC" : "DESC";
                }
                // The identifier is recorded only when a mode is checked and the trimmed text is
                // non-empty. For example, input of only spaces with MAC checked assigns neither
                // isMacOrSerial nor macAddressOrSerial.
                if (mBinding.selectSerialMacRadioGroup.getCheckedRadioButtonId() != -1
                        && !TextUtils.isEmpty(mBinding.macAndSerialEdittext.getText().toString().trim())) {
                    if (mBinding.selectSerialMacRadioGroup.getCheckedRadioButtonId() == R.id.mac_radio_button) {
                        filteredItem.isMacOrSerial = true;
                        filteredItem.macAddressOrSerial = mBinding.macAndSerialEdittext.getText().toString().trim();
                    } else {
                        filteredItem.isMacOrSerial = false;
                        filteredItem.macAddressOrSerial = mBinding.macAndSerialEdittext.getText().toString().trim();
                    }
                }
                if (mBinding.startDateButton.getTag() != null) {
                    // The tag holds a Long set by a picker or by the restore step, and the cast
                    // unboxes it.
                    filteredItem.startDate = (long) mBinding.startDateButton.getTag();
                }
                if (mBinding.endDateButton.getTag() != null) {
                    filteredItem.endDate = (long) mBinding.endDateButton.getTag();
                }

                if (mBinding.userRadioGroup.getCheckedRadioButtonId() != -1) {
                    // Uses the same mapping as the restore step: current_user_button becomes
                    // CURRENT_USER and any other checked button becomes ALL.
                    filteredItem.selectedUser = mBinding.userRadioGroup.getCheckedRadioButtonId() == R.id.current_user_button ? "CURRENT_USER" : "ALL";
                }
                if (mFilterDialogListener != null) {
                    mFilterDialogListener.onApplyFilter(filteredItem);
                }
                dismiss();
            }
            break;
            case R.id.reset_button: {
                resetFilter();
            }
            break;
            case R.id.start_date_button: {
                // With no end date chosen, the current time is passed in the position the comment
                // below calls the max date.
                Long endDate = (Long) mBinding.endDateButton.getTag();
                endDate = endDate == null ? System.currentTimeMillis() : endDate;
                //Fetch Current date for max date
                DatePickerUtils.displayDatePicker(mContext, null,
                        endDate, (Long) mBinding.startDateButton.getTag(), (view1, year, month, dayOfMonth) -> {
                            // Calendar.getInstance() starts at the current moment and only the
                            // year, month and day are replaced, so the stored milliseconds carry
                            // the time of day at which the pick was made.
                            Calendar selectedCalendar = Calendar.getInstance();
                            selectedCalendar.set(Calendar.YEAR, year);
                            selectedCalendar.set(Calendar.MONTH, month);
                            selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The end tag is read again when the pick arrives. A start later than
                            // the end shows a toast and stores nothing. For example, with the end
                            // on 10 March, a pick of 12 March gives larger milliseconds, so the
                            // toast shows and the tag is unchanged.
                            if (mBinding.endDateButton.getTag() != null &&
                                    (long) mBinding.endDateButton.getTag() < selectedCalendar.getTimeInMillis()) {
                                showToast("Start Date must me less than End Date");
                            } else {
                                mBinding.startDateButton.setText(DatePickerUtils.getDate
                                        (selectedCalendar.getTimeInMillis()));
                                mBinding.startDateButton.setTag(selectedCalendar.getTimeInMillis());
                            }
                        });
            }
            break;

            // Passes the start tag, which may be null, the current time and the end tag, in the
            // positions where the start picker passes null, its upper bound and its own tag.
            case R.id.end_date_button: {
                //Fetch Current date for max date
                DatePickerUtils.displayDatePicker(mContext, (Long) mBinding.startDateButton.getTag(),
                        System.currentTimeMillis(),
                        (Long) mBinding.endDateButton.getTag(),
                        (view1, year, month, dayOfMonth) -> {
                            Calendar selectedCalendar = Calendar.getInstance();
                            selectedCalendar.set(Calendar.YEAR, year);
                            selectedCalendar.set(Calendar.MONTH, month);
                            selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // Refuses an end earlier than the start, matching the start-date
                            // check, and leaves the tag unchanged in that case.
                            if (mBinding.startDateButton.getTag() != null &&
                                    (long) mBinding.startDateButton.getTag() > selectedCalendar.getTimeInMillis()) {
                                showToast("Start Date must me less than End Date");
                            } else {
                                mBinding.endDateButton.setText(DatePickerUtils.getDate
                                        (selectedCalendar.getTimeInMillis()));
                                mBinding.endDateButton.setTag(selectedCalendar.getTimeInMillis());
                            }
                        });
            }
            break;
        }
    }

    /**
     * LENGTH_LONG keeps the rejection message visible while the date picker closes.
     */
    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
