package com.zendeto.androidlelibrary.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** The date in the given pattern. */
    public static String getSimpleDateFormat(String format, Date date) {
        // English locale keeps month and day names off the device language; a new formatter each
        // call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    public static String getDateFormat(String format, Date date) {
        return getSimpleDateFormat(format, date);
    }

    /** The text parsed with the given pattern, or null when it does not match. */
    public static Date getDateParse(String format, String text) {
        try {
            // Parses in the device's default time zone, as formatting does.
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Today at the given hour and minute. */
    public static Calendar getCalendarTime(int hourOfDay, int minute) {
        // Date fields stay at today; seconds and milliseconds are cleared so two calls for the
        // same time compare equal.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Date getCalendarDate(long timeInMillis) {
        return new Date(timeInMillis);
    }

    /** True when first is before second. */
    public static boolean LessDateTime(Date first, Date second) {
        return first.before(second);
    }

    public static long getMillisecond(long start, long end) {
        // Negative when end is before start.
        return end - start;
    }

    public static long getMinutes(long start, long end) {
        // Whole minutes, truncated toward zero: 119999 ms gives 1, and -90000 ms gives -1.
        return (end - start) / 60000L;
    }
}
