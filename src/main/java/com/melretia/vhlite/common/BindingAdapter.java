/*
 * Static view helpers that format an epoch-millisecond string as a date, hide a view when its text
 * is empty, and zero-pad small numbers.
 */
package com.melretia.vhlite.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendeto.androidlelibrary.date.DateUtils;

import java.util.Calendar;

/**
 * Bindings
 */
public class BindingAdapter {

    /**
     * Parses s as milliseconds since the epoch with Long.valueOf, so non-numeric text throws
     * NumberFormatException. Null or empty s leaves the view's text unchanged.
     */
    public static void setDateText(TextView view, String s) {
        if (!TextUtils.isEmpty(s)) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(Long.valueOf(s));
            view.setText(TextUtils.isEmpty(s) ? "" :
                    DateUtils.getDateFormat("yyyy-MM-dd HH:mm:ss a", calendar1.getTime()));
        }
    }

    public static void setVisibleIfNotEmpty(View view, String s) {
        view.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    /**
     * Pads values below 10 to two digits, so 7 gives "07" and 12 gives "12".
     */
    public static String padWithZero(long x) {
        if (x < 10)
            return "0" + x;
        else
            return String.valueOf(x);

    }

}
