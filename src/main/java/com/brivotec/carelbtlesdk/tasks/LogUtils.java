package com.brivotec.carelbtlesdk.tasks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogUtils {

    /**
     * The timestamp is in seconds since the epoch, formatted in UTC; for example, 16 gives
     * "1970-01-01 00:00:16".
     */
    public static String decodeTimestamp(long timestamp) {
        Date date = new Date(timestamp * 1000L); // *1000 is to convert seconds to milliseconds
        // A new formatter is built on every call because SimpleDateFormat instances are not
        // thread-safe.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC")); // give a timezone reference for formatting
        return sdf.format(date);
    }

    public static String decodeTimestamp(Byte[] rawData, int index) {
        // Four bytes in little-endian order, least significant first.
        long timestamp = (rawData[index] & 0xff) | ((rawData[index + 1] & 0xff) << 8) | ((rawData[index + 2] & 0xff)
                << (8 * 2)) | ((rawData[index + 3] & 0xff) << (8 * 3));

        Date date = new Date(timestamp * 1000L); // *1000 is to convert seconds to milliseconds
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC")); // give a timezone reference for formatting
        return sdf.format(date);
    }

    public static short decodeShort(Byte[] rawData, int index) {
        // Little-endian. The high byte is not masked, but the cast to short keeps only the low 16
        // bits; for example, 0x34, 0x12 gives 0x1234.
        return (short) ((rawData[index] & 0xff) | (rawData[index + 1] << 8));
    }

    public static float decodeFloat(Byte[] rawData, int index) {
        // Little-endian IEEE 754 bits; for example, 00 00 80 3F gives 1.0f.
        int asInt = (rawData[index] & 0xFF) | ((rawData[index + 1] & 0xFF) << 8) | ((rawData[index + 2] & 0xFF)
                << 16) | ((rawData[index + 3] & 0xFF) << 24);
        return Float.intBitsToFloat(asInt);
    }

    public static String decodeBoolean(Byte[] rawData, int index) {
        // Any nonzero byte counts as TRUE. A null element throws NullPointerException on unboxing.
        return rawData[index] != 0 ? "TRUE" : "FALSE";
    }

    public static byte decodeByte(Byte[] rawData, int index) {
        return rawData[index];
    }
}
