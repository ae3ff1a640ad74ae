/*
 * Collects app and device details (version name and code, Android ID, Wi-Fi MAC address, OS name,
 * API level and release, model and manufacturer) and serializes them as one JSON string through
 * buildDeviceInfoJson, which calls the other getters in turn. Every method is static synchronized,
 * so all of them share the class lock and only one of them runs at a time across threads. Most
 * methods catch any exception, log it through MyBugfender.Log.e, and fall back to an empty string
 * or zero instead of throwing.
 */
package com.melretia.vhlite.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.R;
import com.zendeto.androidlelibrary.config.Utils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public final class AppInfoUtils {

    /**
     * Upper-cases only the first character: "abc" becomes "Abc", "Abc" is returned as it is, and
     * null or empty input yields an empty string.
     */
    public synchronized static String capitalize(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                char first = text.charAt(0);
                if (Character.isUpperCase(first)) {
                    return text;
                } else {
                    return Character.toUpperCase(first) + text.substring(1);
                }
            }
        } catch (Exception err) {
            MyBugfender.Log.e(AppInfoUtils.class.getName(), err);
        }
        return "";
    }

    /**
     * Reads versionName of the app's own package from the package manager; a failed lookup is
     * logged and yields an empty string.
     */
    public synchronized static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception err) {
            MyBugfender.Log.e(AppInfoUtils.class.getName(), err);
        }
        return "";
    }

    public synchronized static int getAppVersionCode(Context context) {
        // Starts at 0 so that a failed package lookup returns 0 after logging.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception err) {
            MyBugfender.Log.e(AppInfoUtils.class.getName(), err);
        }
        return versionCode;
    }

    /**
     * Capitalizes Build.MANUFACTURER, so "xyz" becomes "Xyz"; an empty value gives an empty
     * string.
     */
    public synchronized static String getDeviceManufacturer() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                return capitalize(manufacturer);
            }
        } catch (Exception err) {
            MyBugfender.Log.e(AppInfoUtils.class.getName(), err);
        }
        return "";
    }

    public synchronized static String getDeviceModel() {
        try {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                return capitalize(model);
            }
        } catch (Exception err) {
            MyBugfender.Log.e(AppInfoUtils.class.getName(), err);
        }
        return "";
    }

    /**
     * Adds keys in a fixed order, and Latitude and Longitude only when they are non-null. If any
     * step throws, the exception is logged and the keys put so far are still returned, so callers
     * may get a partial object.
     */
    public synchronized static String buildDeviceInfoJson(Context context, String latitude, String longitude) {
        JSONObject devJsonObj = new JSONObject();
        try {
            devJsonObj.put("AppName", context.getString(R.string.application_name));
            devJsonObj.put("AppVersion", getAppVersionName(context));
            // The version code is stored as a string, so 42 becomes "42".
            devJsonObj.put("AppVersionCode", "" + getAppVersionCode(context));
            if (latitude != null) {
                devJsonObj.put("Latitude", latitude);
            }
            if (longitude != null) {
                devJsonObj.put("Longitude", longitude);
            }
            String androidId = null;
            // The method already holds the class lock, so these blocks re-enter it rather than
            // wait.
            synchronized (AppInfoUtils.class) {
                androidId = MyBugfender.getAndroidId(context);
            }
            // JSONObject.put removes the key when given null, so a null Android ID or MAC address
            // leaves that key out of the result.
            devJsonObj.put("AndroidId", androidId);
            String macAdd = null;
            synchronized (AppInfoUtils.class) {
                macAdd = Utils.getWIFIMacAddress(context);
            }
            devJsonObj.put("WifiMacAddress", macAdd);

            devJsonObj.put("OSName", getOsName());
            devJsonObj.put("OSAPILevel", getOsApiLevel());
            devJsonObj.put("OSVersion", getOsVersion());
            devJsonObj.put("DeviceModel", getDeviceModel());
            devJsonObj.put("DeviceManufacturer", getDeviceManufacturer());
        } catch (Exception err) {
            MyBugfender.Log.e(AppInfoUtils.class.getName(), err);
        }
        return devJsonObj.toString();
    }

    /**
     * Returns the API level as text, so 33 becomes "33".
     */
    public synchronized static String getOsApiLevel() {
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * Lists the public fields of Build.VERSION_CODES by reflection and returns the name of the
     * field at index SDK_INT + 1. With SDK_INT 33 it needs at least 35 fields and returns the name
     * of fields[34]; with fewer fields it returns an empty string.
     */
    public synchronized static String getOsName() {
        try {
            Field[] fields = Build.VERSION_CODES.class.getFields();
            if (fields != null && fields.length > (Build.VERSION.SDK_INT + 1))
                return fields[Build.VERSION.SDK_INT + 1].getName();
        } catch (Exception err) {
            MyBugfender.Log.e(AppInfoUtils.class.getName(), err);
        }
        return "";
    }

    public synchronized static String getOsVersion() {
        // Concatenating with an empty string turns a null RELEASE into the text "null" instead of
        // returning null.
        return Build.VERSION.RELEASE + "";
    }
}
