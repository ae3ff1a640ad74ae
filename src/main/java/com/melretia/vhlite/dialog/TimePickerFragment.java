/*
 * A dialog fragment that shows a 12-hour time picker. It opens at an hour and minute passed in
 * through the arguments and pushes the picker back when the user moves to an earlier hour.
 * setArguments copies the bundle values into the fields, onCreateDialog builds a TimePickerDialog
 * whose onTimeChanged either accepts the new time or restores the last accepted one, and onTimeSet
 * builds a date-time string from today's date and the chosen time.
 */
package com.melretia.vhlite.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * The last accepted time; onTimeChanged updates it and restores the picker to it when it
     * rejects a change.
     */
    public int hour, minute;
    /**
     * The lower bound for the picker. A minMinute of -1 means any minute within minHour passes the
     * check.
     */
    public int minHour, minMinute;

    @Override
    public void setArguments(Bundle args) {
        // args must not be null, because getInt is called on it directly; a missing key yields 0.
        super.setArguments(args);
        this.hour = args.getInt("hours");
        this.minute = args.getInt("minute");

        //min hour is the given hour, min minute is unset
        this.minHour = hour;
        // Because no minute can be below -1, the minute part of the rejection test never fires,
        // and only the hour is bounded.
        this.minMinute = -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar cal = Calendar.getInstance();

        TimePickerDialog timerDialog;
        // The dialog opens at the minimum hour and the given minute, and the last argument false
        // selects the 12-hour picker.
        timerDialog = new TimePickerDialog(getActivity(), this, this.minHour, this.minute, false) {
            @Override
            public void onTimeChanged(TimePicker view, int hr, int min) {
                try {

                    // For example, with minHour 9 a move to 8:45 fails the first test and is
                    // rejected, while 9:00 and 10:15 are accepted.
                    if (hr < minHour || (hr == minHour && min < minMinute) ||
                            (hr > minHour && hr == 0 && min > 0)) {
                        // reset to the last accepted time unless no minimum is set
                        if (minMinute != 0 || minHour != 0) {
                            // The picker is reset to the last accepted time, for example from 8:45
                            // back to 9:30 if 9:30 was the previous value, and the fields are left
                            // as they were.
                            updateTime(TimePickerFragment.this.hour, TimePickerFragment.this.minute);
                            return;
                        }
                    }
                    // The accepted time is recorded so that a later rejected change can return to
                    // it.
                    TimePickerFragment.this.hour = hr;
                    TimePickerFragment.this.minute = min;
                } catch (Exception e) {

                }
            }
        };

        return timerDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Calendar mcurrentTime = Calendar.getInstance();
        // The date parts come from the device's current date, not from anything chosen in the
        // dialog.
        String year = String.valueOf(mcurrentTime.get(Calendar.YEAR));
        String month = "", date = "";
        // Calendar.MONTH counts from 0, hence the +1, and single digits are zero-padded, so March
        // (2) becomes "03".
        if (String.valueOf(mcurrentTime.get(Calendar.MONTH) + 1).length() == 1) {
            month = "0" + String.valueOf(mcurrentTime.get(Calendar.MONTH) + 1);
        } else {
            month = String.valueOf(mcurrentTime.get(Calendar.MONTH) + 1);
        }
        if (String.valueOf(mcurrentTime.get(Calendar.DAY_OF_MONTH)).length() == 1) {
            date = "0" + String.valueOf(mcurrentTime.get(Calendar.DAY_OF_MONTH));
        } else {
            date = String.valueOf(mcurrentTime.get(Calendar.DAY_OF_MONTH));
        }
        // Hours 12 through 23 are PM, and 0 through 11 are AM.
        String amPm = (hour >= 12) ? "PM" : "AM";
        String hourTxt, minuteTxt;
        // Hours 13 to 23 are shifted to a 12-hour value and padded, so 15 becomes "03". Hour 12 is
        // not shifted and stays "12" PM, and hour 0 becomes "00".
        if (hour > 12) {
            hourTxt = hour - 12 + "";
            if (String.valueOf(hourTxt).length() == 1) {
                hourTxt = "0" + String.valueOf((hour - 12));
            } else {
                hourTxt = String.valueOf((hour - 12));
            }
        } else if (String.valueOf(hour).length() == 1) {
            hourTxt = "0" + String.valueOf(hour);
        } else {
            hourTxt = String.valueOf(hour);
        }

        if (String.valueOf(minute).length() == 1) {
            minuteTxt = "0" + String.valueOf(minute);
        } else {
            minuteTxt = String.valueOf(minute);
        }

        // The result follows the pattern MM/dd/yyyy hh:mm:00 AM|PM, with seconds always 00; for
        // midnight the hour part stays "00".
        String dateTime = month + "/" + date + "/" + year + " " + hourTxt + ":" + minuteTxt + ":00 " + amPm;
        String selectedDate;
        // Only this shorter form maps hour 0 to "12", so 0:05 gives "12:05 AM".
        if (hour == 0)
            selectedDate = "12" + ":" + minuteTxt + " " + amPm;
        else
            selectedDate = hourTxt + ":" + minuteTxt + " " + amPm;
        // no listener is attached to receive the selected time
        throw new NullPointerException();
    }

    public interface ICustomDateTimeListener {
    }
}
