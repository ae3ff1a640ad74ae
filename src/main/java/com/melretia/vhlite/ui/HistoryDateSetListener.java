/*
 * Checks a date picked in the history filter and stores it on one of two filter labels: the start
 * label for action 0 and the end label otherwise. Each label keeps its date as a Long millisecond
 * tag beside its formatted text. Each pick is checked against the other label's tag so the range
 * stays ordered, and the first pick passes because that tag is still null.
 */
package com.melretia.vhlite.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.melretia.vhlite.utils.DatePickerUtils;

public final class HistoryDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int action;
    public final HistoryActivity activity;

    public HistoryDateSetListener(HistoryActivity historyActivity, int action) {
        this.action = action;
        this.activity = historyActivity;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // action 0 picks the start date, any other value picks the end date
        switch (this.action) {
            case 0:
                java.util.Calendar startCalendar = HistoryActivity.buildCalendar(year, monthOfYear, dayOfMonth);
                // An equal start and end passes, since only a strictly later start is rejected. A
                // rejected pick leaves both labels unchanged.
                if (this.activity.binding.filterLayout.textView6.getTag() != null && ((Long) this.activity.binding.filterLayout.textView6.getTag()).longValue() < startCalendar.getTimeInMillis()) {
                    Toast.makeText(this.activity, "Start Date must be less than End Date", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    this.activity.binding.filterLayout.textView9.setText(DatePickerUtils.formatDate(startCalendar.getTimeInMillis()));
                    this.activity.binding.filterLayout.textView9.setTag(Long.valueOf(startCalendar.getTimeInMillis()));
                    break;
                }
            default:
                java.util.Calendar endCalendar = HistoryActivity.buildCalendar(year, monthOfYear, dayOfMonth);
                // This mirrors the start check: the pick is rejected only when the stored start is
                // strictly later than the new end.
                if (this.activity.binding.filterLayout.textView9.getTag() != null && ((Long) this.activity.binding.filterLayout.textView9.getTag()).longValue() > endCalendar.getTimeInMillis()) {
                    Toast.makeText(this.activity, "Start Date must be less than End Date", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    this.activity.binding.filterLayout.textView6.setText(DatePickerUtils.formatDate(endCalendar.getTimeInMillis()));
                    this.activity.binding.filterLayout.textView6.setTag(Long.valueOf(endCalendar.getTimeInMillis()));
                    break;
                }
        }
    }
}
