/*
 * Gathers app and device facts: version name and code, Android ID, a MAC-style string built from
 * that ID, OS name, API level, model and manufacturer. Every method is static synchronized, so all
 * lookups share the class lock. Most methods catch any exception, log it through MyLog, and return
 * a fallback ("", 0 or a fixed MAC text) instead of throwing. getDeviceAllDetails chains the other
 * getters into one line.
 */
package com.dordelix.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import bugfender.sdk.MyLog;

import com.zendeto.androidlelibrary.config.Utils;

import java.lang.reflect.Field;

public class  AppInfoUtils {

    private static final String TAG = "AppInfoUtils";

    private AppInfoUtils() {
        // No instance
    }

    /**
     * Returns "" for null or empty input and leaves an already-uppercase first letter alone;
     * otherwise only the first character is upper-cased, e.g. "pixel" becomes "Pixel".
     */
    private synchronized static final String capitalize(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                char first = s.charAt(0);
                if (Character.isUpperCase(first)) {
                    return s;
                }

                return Character.toUpperCase(first) + s.substring(1);
            }

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return "";
    }

    public static synchronized final String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return "";
    }

    public static synchronized final int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return 0;
    }

    public static synchronized final String getAndroidId(Context context) {
        try {
            // Concatenating "" turns a null result into the text "null" rather than null.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return "";
    }

    public static synchronized final String getWifiMacAddress(Context context) {
        try {
            String androidId = getAndroidId(context);

            if (!TextUtils.isEmpty(androidId)) {
                // Drops the last four characters and upper-cases the rest before formatting, so a
                // 16-character ID keeps its first 12; an ID shorter than four characters throws
                // here and falls through to the fixed fallback below.
                return Utils.getMacFormat(androidId.substring(0, (androidId.length() - 4)).toUpperCase());
            }

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return "02:00:00:00:00:00";
    }

    public synchronized static final String getOSName() {
        try {
            // Reads the public constants of Build.VERSION_CODES by reflection and takes the name
            // at index SDK_INT + 1, returning "" when the array is too short for that index.
            Field[] fields = Build.VERSION_CODES.class.getFields();
            if (fields != null && fields.length > Build.VERSION.SDK_INT + 1)
                return fields[Build.VERSION.SDK_INT + 1].getName();

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return "";
    }

    public static synchronized final String getDeviceAllDetails(Context context) {
        try {
            // Builds a pipe-separated key:value string in which "SDK C" and "V" are the fixed
            // values 7 and 1.7, while the other values come from this class's getters and the
            // context.
            return "Android:" + getOSVersion() + "|OS SDK:" + getOSAPILevel() + "|Model:" + getDeviceModel() +
                    "|OEM:" + getDeviceManufacturer() + "|SDK C:" + 7 + "|V:" + 1.7F + "|App C:" + getAppVersionCode(context) +
                    "|App V:" + getAppVersion(context) + "|App B:" + context.getPackageName();

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return "";
    }

    public static synchronized final String getOSAPILevel() {
        return Build.VERSION.SDK_INT + "";
    }

    public static synchronized final String getOSVersion() {
        return Build.VERSION.RELEASE + "";
    }

    public static synchronized final String getDeviceModel() {
        try {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model))
                return capitalize(model);

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return "";
    }

    public static synchronized final String getDeviceManufacturer() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer))
                return capitalize(manufacturer);

        } catch (Exception e) {
            MyLog.Log.e(TAG, e);
        }

        return "";
    }
}
