/*
 * Stores app settings as keys in one JSON object kept in the text of a single SqLitePreference row
 * with Id 1. Each typed getter loads the row, parses its JSON and returns the key's value or a
 * default. Each setter loads the row, or makes a fresh one carrying Id 1, puts its key, serializes
 * the whole object back and saves. Every save rewrites the full JSON, so the helpers are static
 * synchronized on the class so that two writes cannot interleave and lose keys. Failures are
 * logged and become defaults or skipped saves rather than exceptions.
 */
package com.zendeto.androidlelibrary.config;

import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.date.DateUtils;
import com.zendeto.androidlelibrary.sqlite.SqLitePreference;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public final class DPreferences {
    /**
     * These equal the literal defaults in getServiceFrequency, the clock-time getters and
     * getLocation_Radius. Those getters do not read these constants, so changing one here leaves
     * them unchanged.
     */
    public static final int SERVICE_FREQUENCY_DEFAULT = 1;
    public static final int CLOCK_IN_HOUR_DEFAULT = 8;
    public static final int CLOCK_OUT_HOUR_DEFAULT = 18;
    public static final int LOCATION_RADIUS_DEFAULT = 5;

    /**
     * Returns the stored row. If there is no row or the load fails, it returns a new
     * SqLitePreference with no Id set. In this class that object is only read, and its empty JSON
     * makes every getter fall back to its default.
     */
    public static synchronized SqLitePreference getPreference(Context context) {
        try {
            SqLitePreference preference = new SqLitePreference();
            List<SqLitePreference> preferenceList = preference.load(context.getApplicationContext(), "Id = 1");
            if (preferenceList != null && preferenceList.size() > 0) {
                return preferenceList.get(0);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e("DPreferences", ex, 4);
        }
        return new SqLitePreference();
    }

    /**
     * Works like getPreference, but the fallback object carries Id 1, the same Id the loads select
     * with "Id = 1".
     */
    public static synchronized SqLitePreference getOrCreatePreference(Context context) {
        try {
            SqLitePreference preference = new SqLitePreference();
            List<SqLitePreference> preferenceList = preference.load(context.getApplicationContext(), "Id = 1");
            if (preferenceList != null && preferenceList.size() > 0) {
                return preferenceList.get(0);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e("DPreferences", ex, 4);
        }
        SqLitePreference preference = new SqLitePreference();
        preference.setId((long) 1);
        return preference;
    }

    /**
     * Defaults to 1 while the key has never been saved.
     */
    public static synchronized int getAppVersion(Context context) {
        return getInt(context, 1, "AppVersion");
    }

    public static synchronized void setAppVersion(Context context, int value) {
        saveInt(context, value, "AppVersion");
    }

    /**
     * Defaults to true when unset. BypassDozeMode, GhostCoolerPermission, Logout,
     * RunOnlyInWorkingHours, the notification sound and vibration flags and VHLiteAutoSync default
     * to true in the same way.
     */
    public static synchronized boolean getAutoStart(Context context) {
        return getBoolean(context, "AutoStart", true);
    }

    public static synchronized void setAutoStart(Context context, boolean value) {
        saveBoolean(context, "AutoStart", value);
    }

    public static synchronized String getBdToken(Context context) {
        return getString(context, "BdToken");
    }

    public static synchronized void setBdToken(Context context, String value) {
        saveString(context, "BdToken", value);
    }

    public static synchronized boolean getBypassDozeMode(Context context) {
        return getBoolean(context, "BypassDozeMode", true);
    }

    public static synchronized void setBypassDozeMode(Context context, boolean value) {
        saveBoolean(context, "BypassDozeMode", value);
    }

    public static synchronized String getClientCode(Context context) {
        return getString(context, "ClientCode");
    }

    public static synchronized void setClientCode(Context context, String value) {
        saveString(context, "ClientCode", value);
    }

    /**
     * Stored inverted: 0 means enabled and 1 means disabled. An unset key (default 0) therefore
     * reads as enabled, and setEnableNotification(false) stores 1.
     */
    public static synchronized boolean getEnableNotification(Context context) {
        return getInt(context, 0, "EnableNotification") == 0;
    }

    public static synchronized void setEnableNotification(Context context, boolean value) {
        saveInt(context, value ? 0 : 1, "EnableNotification");
    }

    public static synchronized boolean getGhostCoolerPermission(Context context) {
        return getBoolean(context, "GhostCoolerPermission", true);
    }

    public static synchronized void setGhostCoolerPermission(Context context, boolean value) {
        saveBoolean(context, "GhostCoolerPermission", value);
    }

    public static synchronized String getInfoServerResponse(Context context) {
        return getString(context, "InfoServerResponse");
    }

    public static synchronized void setInfoServerResponse(Context context, String value) {
        saveString(context, "InfoServerResponse", value);
    }

    public static synchronized boolean getIsLimitLocation(Context context) {
        return getBoolean(context, "IsLimitLocation", false);
    }

    public static synchronized void setIsLimitLocation(Context context, boolean value) {
        saveBoolean(context, "IsLimitLocation", value);
    }

    /**
     * The key is "Logout" and the default is true, so before any save the user counts as logged
     * out.
     */
    public static synchronized boolean getIsLogout(Context context) {
        return getBoolean(context, "Logout", true);
    }

    public static synchronized void setIsLogout(Context context, boolean value) {
        saveBoolean(context, "Logout", value);
    }

    public static synchronized boolean getIsSessionExpired(Context context) {
        return getBoolean(context, "SessionExpired", false);
    }

    public static synchronized void setIsSessionExpired(Context context, boolean value) {
        saveBoolean(context, "SessionExpired", value);
    }

    public static synchronized boolean getIsStop(Context context) {
        return getBoolean(context, "Stop", false);
    }

    public static synchronized void setIsStop(Context context, boolean value) {
        saveBoolean(context, "Stop", value);
    }

    public static synchronized boolean getIsUnauthorizedLoginRequired(Context context) {
        return getBoolean(context, "UnauthorizedLoginRequired", false);
    }

    public static synchronized void setIsUnauthorizedLoginRequired(Context context, boolean value) {
        saveBoolean(context, "UnauthorizedLoginRequired", value);
    }

    /**
     * Not synchronized itself, but getString is, so the read still runs under the class lock.
     * setLanguageVersion relies on saveInt in the same way.
     */
    public static String getLanguageName(Context context) {
        return getString(context, "LanguageName");
    }

    public static synchronized void setLanguageName(Context context, String value) {
        saveString(context, "LanguageName", value);
    }

    public static synchronized String getLanguagePath(Context context) {
        return getString(context, "LanguagePath");
    }

    public static synchronized void setLanguagePath(Context context, String value) {
        saveString(context, "LanguagePath", value);
    }

    public static synchronized int getLanguageVersion(Context context) {
        return getInt(context, 0, "LanguageVersion");
    }

    public static void setLanguageVersion(Context context, int value) {
        saveInt(context, value, "LanguageVersion");
    }

    /**
     * While unset, this returns the current time, so each call gives a different value until
     * setLastLogin stores one.
     */
    public static synchronized long getLastLogin(Context context) {
        return getLong(context, "LastLogin", System.currentTimeMillis());
    }

    /**
     * Stores the current time; the caller cannot pass a value.
     */
    public static synchronized void setLastLogin(Context context) {
        saveLong(context, "LastLogin", System.currentTimeMillis());
    }

    /**
     * Defaults to 5 when unset.
     */
    public static synchronized int getLocation_Radius(Context context) {
        return getInt(context, 5, "Location_Radius");
    }

    public static synchronized void setLocation_Radius(Context context, int value) {
        saveInt(context, value, "Location_Radius");
    }

    /**
     * Read back only through getStoragePath, which checks the stored path before returning it.
     */
    public static synchronized void setLogFolder(Context context, String value) {
        saveString(context, "LogFolder", value);
    }

    public static synchronized String getPassword(Context context) {
        return getString(context, "Password");
    }

    public static synchronized void setPassword(Context context, String value) {
        saveString(context, "Password", value);
    }

    public static synchronized int getPrefix_Index(Context context) {
        return getInt(context, 0, "Prefix_Index");
    }

    public static synchronized void setPrefix_Index(Context context, int value) {
        saveInt(context, value, "Prefix_Index");
    }

    /**
     * Defaults to -95 when unset.
     */
    public static synchronized int getRSSISignalRange(Context context) {
        return getInt(context, -95, "RSSISignalRange");
    }

    public static synchronized void setRSSISignalRange(Context context, int value) {
        saveInt(context, value, "RSSISignalRange");
    }

    public static synchronized boolean getRunAsService(Context context) {
        return getBoolean(context, "RunAsService", false);
    }

    public static synchronized void setRunAsService(Context context, boolean value) {
        saveBoolean(context, "RunAsService", value);
    }

    public static synchronized boolean getRunOnlyInWorkingHours(Context context) {
        return getBoolean(context, "RunOnlyInWorkingHours", true);
    }

    public static synchronized void setRunOnlyInWorkingHours(Context context, boolean value) {
        saveBoolean(context, "RunOnlyInWorkingHours", value);
    }

    /**
     * Uses the key "Scan_Mode" with default 1, which equals SCANMODE.MEDIUM.
     */
    public static synchronized int getScanModes(Context context) {
        return getInt(context, 1, "Scan_Mode");
    }

    public static synchronized void setScanModes(Context context, int value) {
        saveInt(context, value, "Scan_Mode");
    }

    /**
     * The key is "ScanTimes" (plural), and the default is 20.
     */
    public static synchronized int getScanTime(Context context) {
        return getInt(context, 20, "ScanTimes");
    }

    public static synchronized void setScanTime(Context context, int value) {
        saveInt(context, value, "ScanTimes");
    }

    public static synchronized boolean getScanWakeWhileVHSession(Context context) {
        return getBoolean(context, "ScanWakeWhileVHSession", false);
    }

    public static synchronized void setScanWakeWhileVHSession(Context context, boolean value) {
        saveBoolean(context, "ScanWakeWhileVHSession", value);
    }

    public static synchronized String getServerName(Context context) {
        return getString(context, "ServerName");
    }

    public static synchronized void setServerName(Context context, String value) {
        saveString(context, "ServerName", value);
    }

    /**
     * ServerServiceFrequency and ServiceFrequency are separate keys, and both default to 1.
     */
    public static synchronized int getServerServiceFrequency(Context context) {
        return getInt(context, 1, "ServerServiceFrequency");
    }

    public static synchronized void setServerServiceFrequency(Context context, int value) {
        saveInt(context, value, "ServerServiceFrequency");
    }

    public static synchronized String getServerURL(Context context) {
        return getString(context, "ServerURL");
    }

    public static synchronized void setServerURL(Context context, String value) {
        saveString(context, "ServerURL", value);
    }

    /**
     * While the key is unset, the default is rebuilt from DateUtils.getCalendarTime(8, 0) on every
     * call, so it is not one fixed number.
     */
    public static synchronized long getServerWorkingClockInTime(Context context) {
        return getLong(context, "ServerWorkingClockInTime", DateUtils.getCalendarTime(8, 0).getTimeInMillis());
    }

    public static synchronized void setServerWorkingClockInTime(Context context, long value) {
        saveLong(context, "ServerWorkingClockInTime", value);
    }

    /**
     * Same scheme as the clock-in time, with DateUtils.getCalendarTime(18, 0) as the rebuilt
     * default.
     */
    public static synchronized long getServerWorkingClockOutTime(Context context) {
        return getLong(context, "ServerWorkingClockOutTime", DateUtils.getCalendarTime(18, 0).getTimeInMillis());
    }

    public static synchronized void setServerWorkingClockOutTime(Context context, long value) {
        saveLong(context, "ServerWorkingClockOutTime", value);
    }

    public static synchronized int getServiceFrequency(Context context) {
        return getInt(context, 1, "ServiceFrequency");
    }

    public static synchronized void setServiceFrequency(Context context, int value) {
        saveInt(context, value, "ServiceFrequency");
    }

    /**
     * Returns the default log folder when the stored path has two characters or fewer, including
     * the unset empty string, or no longer exists on disk. That fallback is not saved back.
     */
    public static synchronized String getStoragePath(Context context) {
        String s = getString(context, "LogFolder");
        if (s.length() <= 2) {
            return Utils.createDefaultLogFolder(context);
        }
        if (!new File(s).exists()) {
            return Utils.createDefaultLogFolder(context);
        }
        return s;
    }

    public static synchronized String getThirdPartyDeviceCode(Context context) {
        return getString(context, "ThirdPartyDeviceCode");
    }

    public static synchronized void setThirdPartyDeviceCode(Context context, String value) {
        saveString(context, "ThirdPartyDeviceCode", value);
    }

    public static synchronized boolean getUseNotificationSound(Context context) {
        return getBoolean(context, "UseNotificationSound", true);
    }

    public static synchronized void setUseNotificationSound(Context context, boolean value) {
        saveBoolean(context, "UseNotificationSound", value);
    }

    public static synchronized boolean getUseNotificationVibration(Context context) {
        return getBoolean(context, "UseNotificationVibration", true);
    }

    public static synchronized void setUseNotificationVibration(Context context, boolean value) {
        saveBoolean(context, "UseNotificationVibration", value);
    }

    public static synchronized int getUserId(Context context) {
        return getInt(context, 0, "UserId");
    }

    public static synchronized void setUserId(Context context, int value) {
        saveInt(context, value, "UserId");
    }

    /**
     * A null context gives "", which getString would also return.
     */
    public static synchronized String getUserName(Context context) {
        if (context == null) {
            return "";
        }
        return getString(context, "UserName");
    }

    public static synchronized void setUserName(Context context, String value) {
        saveString(context, "UserName", value);
    }

    public static synchronized boolean getVHLiteAutoSync(Context context) {
        return getBoolean(context, "VHLiteAutoSync", true);
    }

    public static synchronized void setVHLiteAutoSync(Context context, boolean value) {
        saveBoolean(context, "VHLiteAutoSync", value);
    }

    public static synchronized String getVHLiteEncryptionKey(Context context) {
        return getString(context, "VHLiteEncryptionKey");
    }

    public static synchronized void setVHLiteEncryptionKey(Context context, String value) {
        saveString(context, "VHLiteEncryptionKey", value);
    }

    /**
     * Defaults to 3 when unset.
     */
    public static synchronized int getVHStopCount(Context context) {
        return getInt(context, 3, "VHStopCount");
    }

    public static synchronized void setVHStopCount(Context context, int value) {
        saveInt(context, value, "VHStopCount");
    }

    /**
     * The key is "VHStopCounterEnabled", which differs from the method name.
     */
    public static synchronized boolean getVHStopCounter(Context context) {
        return getBoolean(context, "VHStopCounterEnabled", false);
    }

    public static synchronized void setVHStopCounter(Context context, boolean value) {
        saveBoolean(context, "VHStopCounterEnabled", value);
    }

    public static boolean getBrivotecConnectionRetryEnable(Context context) {
        return false;
    }

    public static synchronized void setBrivotecConnectionRetryEnable(Context context, boolean enable) {

    }

    public static boolean getWellingtonConnectionRetryEnable(Context context) {
        return false;
    }

    public static synchronized void setWellingtonConnectionRetryEnable(Context context, boolean enable) {
        saveBoolean(context, "WellingtonConnectionRetryEnable", enable);
    }

    /**
     * Uses the same DateUtils default as getServerWorkingClockInTime but a separate key, so server
     * and local working hours are stored independently.
     */
    public static synchronized long getWorkingClockInTime(Context context) {
        return getLong(context, "WorkingClockInTime", DateUtils.getCalendarTime(8, 0).getTimeInMillis());
    }

    public static synchronized void setWorkingClockInTime(Context context, long value) {
        saveLong(context, "WorkingClockInTime", value);
    }

    public static synchronized long getWorkingClockOutTime(Context context) {
        return getLong(context, "WorkingClockOutTime", DateUtils.getCalendarTime(18, 0).getTimeInMillis());
    }

    public static synchronized void setWorkingClockOutTime(Context context, long value) {
        saveLong(context, "WorkingClockOutTime", value);
    }

    /**
     * Returns the parsed JSON, or a new empty object when pr is null, its text is empty, or the
     * text fails to parse. In the last case the next save writes back only its own key, which
     * replaces the unreadable text.
     */
    public static synchronized JSONObject parseJsonText(SqLitePreference pr) {
        JSONObject object = new JSONObject();
        if (pr != null) {
            try {
                if (!TextUtils.isEmpty(pr.getJsonText())) {
                    JSONObject object1 = new JSONObject(pr.getJsonText());
                    return object1;
                }
            } catch (Exception ex) {
                MyBugfender.Log.e("DPreferences", ex);
            }
        }
        return object;
    }

    /**
     * Read-modify-write: load or create row 1, parse it, put one key, serialize the whole object
     * and save. The class lock keeps concurrent saves from dropping each other's keys.
     */
    public static synchronized void saveLong(Context context, String key, long value) {
        try {
            SqLitePreference sqLitePreference = getOrCreatePreference(context);
            JSONObject obj = parseJsonText(sqLitePreference);
            obj.put(key, value);
            sqLitePreference.setJsonText(obj.toString());
            sqLitePreference.save(context);
        } catch (Exception ex) {
            MyBugfender.Log.e("DPreferences", ex);
        }
    }

    /**
     * Putting a null value removes the key from the JSON object, so a later getString returns "".
     */
    public static synchronized void saveString(Context context, String key, String value) {
        try {
            SqLitePreference sqLitePreference = getOrCreatePreference(context);
            JSONObject obj = parseJsonText(sqLitePreference);
            obj.put(key, value);
            sqLitePreference.setJsonText(obj.toString());
            sqLitePreference.save(context);
        } catch (Exception ex) {
            MyBugfender.Log.e("DPreferences", ex);
        }
    }

    /**
     * The value comes before the key here, the opposite order from saveLong, saveString and
     * saveBoolean.
     */
    public static synchronized void saveInt(Context context, int value, String key) {
        try {
            SqLitePreference sqLitePreference = getOrCreatePreference(context);
            JSONObject obj = parseJsonText(sqLitePreference);
            obj.put(key, value);
            sqLitePreference.setJsonText(obj.toString());
            sqLitePreference.save(context);
        } catch (Exception ex) {
            MyBugfender.Log.e("DPreferences", ex);
        }
    }

    /**
     * A missing key, a null context or any error gives "".
     */
    public static synchronized String getString(Context context, String key) {
        if (context != null) {
            try {
                SqLitePreference sqLitePreference = getPreference(context);
                JSONObject obj = parseJsonText(sqLitePreference);
                return obj.optString(key, "");
            } catch (Exception ex) {
                MyBugfender.Log.e("DPreferences", ex);
            }
        }
        return "";
    }

    public static synchronized void saveBoolean(Context context, String key, boolean value) {
        try {
            SqLitePreference sqLitePreference = getOrCreatePreference(context);
            JSONObject obj = parseJsonText(sqLitePreference);
            obj.put(key, value);
            sqLitePreference.setJsonText(obj.toString());
            sqLitePreference.save(context);
        } catch (Exception ex) {
            MyBugfender.Log.e("DPreferences", ex);
        }
    }

    /**
     * optLong accepts numbers and numeric strings. A missing key or any other value yields
     * defaultValue.
     */
    public static synchronized long getLong(Context context, String key, long defaultValue) {
        if (context != null) {
            try {
                SqLitePreference sqLitePreference = getPreference(context);
                JSONObject obj = parseJsonText(sqLitePreference);
                return obj.optLong(key, defaultValue);
            } catch (Exception ex) {
                MyBugfender.Log.e("DPreferences", ex);
            }
        }
        return defaultValue;
    }

    /**
     * optInt truncates non-integer numbers, so a stored 5.9 reads as 5. A missing or non-numeric
     * value yields defaultValue.
     */
    public static synchronized int getInt(Context context, int defaultValue, String key) {
        if (context != null) {
            try {
                SqLitePreference sqLitePreference = getPreference(context);
                JSONObject obj = parseJsonText(sqLitePreference);
                return obj.optInt(key, defaultValue);
            } catch (Exception ex) {
                MyBugfender.Log.e("DPreferences", ex);
            }
        }
        return defaultValue;
    }

    /**
     * optBoolean also accepts the strings "true" and "false" in any letter case. Other values fall
     * back to defaultValue.
     */
    public static synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context != null) {
            try {
                SqLitePreference sqLitePreference = getPreference(context);
                JSONObject obj = parseJsonText(sqLitePreference);
                return obj.optBoolean(key, defaultValue);
            } catch (Exception ex) {
                MyBugfender.Log.e("DPreferences", ex);
            }
        }
        return defaultValue;
    }

    /**
     * Named values for the scan mode integer. The getScanModes default of 1 is MEDIUM.
     */
    public static final class SCANMODE {
        public static final int SLOW = 0;
        public static final int MEDIUM = 1;
        public static final int FAST = 2;
    }
}
