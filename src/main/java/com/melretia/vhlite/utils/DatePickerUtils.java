/*
 * Opens a date-picker dialog on a HistoryActivity, starting at a given date or the current one and
 * bounded by optional limits. It also formats timestamps as short US-style dates.
 */
package com.melretia.vhlite.utils;

import android.app.DatePickerDialog;

import com.melretia.vhlite.ui.HistoryActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerUtils {

    public static void showDatePicker(HistoryActivity activity,
                                      Long minDateMillis,
                                      Long maxDateMillis,
                                      Long selectedDateMillis,
                                      DatePickerDialog.OnDateSetListener listener) {

        // Defaults to the current date and time in the device time zone; a non-null selection
        // replaces it.
        Calendar calendar = Calendar.getInstance();
        if (selectedDateMillis != null) {
            calendar.setTimeInMillis(selectedDateMillis);
        }

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so March is passed as 2 with
        // no adjustment.
        DatePickerDialog dialog = new DatePickerDialog(
                activity,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Without a minimum, the picker keeps its own lower bound.
        if (minDateMillis != null) {
            dialog.getDatePicker().setMinDate(minDateMillis);
        }
        dialog.getDatePicker().setMaxDate(maxDateMillis);

        dialog.show();
    }

    public static String formatDate(long timestamp) {
        // Produces a two-digit month, day and year separated by slashes. SimpleDateFormat renders
        // the timestamp in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
        return sdf.format(timestamp);
    }
}
