/*
 * Persists small app settings in the app's default SharedPreferences. These include the last known
 * location as strings, timestamps, API and language versions, update text and link, and a logging
 * flag. Each public getter and setter maps to one fixed key and goes through the shared read and
 * write helpers at the bottom. Those helpers return the given default when the context is null and
 * drop a write when no editor can be obtained. Every method is static and synchronized on the
 * class, so calls from different threads run one at a time.
 */
package com.zendeto.androidlelibrary.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bugfender.sdk.MyBugfender;

public final class SPreferences {

    /**
     * Returns null when getPreferences failed, and each write helper checks for that null before
     * putting a value.
     */
    public static synchronized SharedPreferences.Editor openEditor(Context ctx) {
        SharedPreferences sp = getPreferences(ctx);
        if (sp != null) {
            return sp.edit();
        }
        return null;
    }

    /**
     * Any exception from the lookup becomes a null result instead of propagating; openEditor
     * relies on that null so that writes are skipped.
     */
    public static synchronized SharedPreferences getPreferences(Context ctx) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(ctx);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Coordinates are kept as text, so with nothing stored the string "0" comes back rather than
     * null or a number.
     */
    public static synchronized String getLatitude(Context ctx) {
        return readString(ctx,"sp_latitude","0");
    }

    public static synchronized void setLatitude(Context ctx, String Latitude) {
        writeString(ctx,"sp_latitude",Latitude);
    }

    public static synchronized String getLongitude(Context ctx) {
        return readString(ctx,"sp_longitude","0");
    }

    public static synchronized void setLongitude(Context ctx, String Longitude) {
        writeString(ctx,"sp_longitude",Longitude);
    }

    public static synchronized String getAccuracy(Context ctx) {
        return  readString(ctx,"sp_accuracy","0");
    }

    public static synchronized void setAccuracy(Context ctx, String accuracy) {
        writeString(ctx,"sp_accuracy",accuracy);
    }

    public static synchronized long getLastLocationFetch(Context ctx) {
        // Zero means no fetch has been recorded yet; the setter stores whatever long the caller
        // passes, and no unit is imposed here.
        return readLong(ctx,"sp_lastLocationFetch",0L);

    }

    public static synchronized void setLastLocationFetch(Context ctx, long time) {
        writeLong(ctx,"sp_lastLocationFetch",time);
    }

    /**
     * Returns false until setBugfenderLogStatus has stored a value, and also whenever the context
     * is null.
     */
    public static synchronized boolean getBugfenderLogStatus(Context ctx){
        return readBugfenderLogStatus(ctx);
    }

    public static synchronized void setBugfenderLogStatus(Context ctx,boolean status){
        writeBugfenderLogStatus(ctx,status);
    }


    
    /*#####
     * APIVersionResponse
     ##############################################################
     */

    public static synchronized int getAPIVersionResponse(Context ctx) {
        // An unset version reads as 0.
        return readInt(ctx, 0, "apiVersionResponse");
    }

    public static synchronized void setAPIVersionResponse(Context ctx, int apiVersionResponse) {
        writeInt(ctx, apiVersionResponse, "apiVersionResponse");
    }


    
    /*#####
     * AppDownloadLink
     ##############################################################
     */

    public static synchronized String getAppDownloadLink(Context ctx) {
        // An empty string, not null, means no link has been stored.
        return readString(ctx, "appDownloadLink", "");
    }

    public static synchronized void setAppDownloadLink(Context ctx, String appDownloadLink) {
        writeString(ctx, "appDownloadLink", appDownloadLink);
    }

    
    /*#####
     * AppUpdateText
     ##############################################################
     */

    public static synchronized String getAppUpdateText(Context ctx) {
        return readString(ctx, "appUpdateText", "");
    }

    public static synchronized void setAppUpdateText(Context ctx, String appUpdateText) {
        writeString(ctx, "appUpdateText", appUpdateText);
    }

    
    /*#####
     * LanguageName
     ##############################################################
     */

    public static synchronized String getLanguageName(Context ctx) {
        return readString(ctx, "LanguageName", "");
    }

    public static synchronized void setLanguageName(Context ctx, String languageName) {
        writeString(ctx, "LanguageName", languageName);
    }

    
    /*#####
     * LanguagePath
     ##############################################################
     */

    public static synchronized String getLanguagePath(Context ctx) {
        return readString(ctx, "LanguagePath", "");
    }

    public static synchronized void setLanguagePath(Context ctx, String languagePath) {
        writeString(ctx, "LanguagePath", languagePath);
    }

    
    /*#####
     * LanguageVersion
     ##############################################################
     */

    public static synchronized int getLanguageVersion(Context ctx) {
        return readInt(ctx, 0, "LanguageVersion");
    }

    public static synchronized void setLanguageVersion(Context ctx, int languageVersion) {
        writeInt(ctx, languageVersion, "LanguageVersion");
    }


    
    /*#####
     * LastSentOnDateTime
     ##############################################################
     */

    public static synchronized long getLastSentOnDateTime(Context ctx) {
        // Zero means nothing has been recorded under this key yet.
        return readLong(ctx, "LastSentOnDateTime", 0);
    }

    public static synchronized void setLastSentOnDateTime(Context ctx, long lastSentOnDateTime) {
        writeLong(ctx, "LastSentOnDateTime", lastSentOnDateTime);
    }

    /**
     * Unlike the other getters, the caller supplies the fallback, which is returned both when the
     * key is unset and when the context is null.
     */
    public static synchronized int getLocationAccuracyMode(Context ctx, int fallBackValue) {
        return readInt(ctx, fallBackValue, "LocationAccuracyMode");
    }

    public static synchronized void setLocationAccuracyMode(Context ctx, int locationAccuracyMode) {
        writeInt(ctx, locationAccuracyMode, "LocationAccuracyMode");
    }


    /*#####
     * DayChangeCheck
     ##############################################################
     */
    public static synchronized void setDayChangeCheck(Context ctx, long value) {
        writeLong(ctx, "DayChangeCheck", value);
    }

    public static synchronized long getDayChangeCheck(Context ctx) {
        // Defaults to 1 rather than 0, so a read before any write can be told apart from a stored
        // 0.
        return SPreferences.readLong(ctx, "DayChangeCheck", 1l);
    }


    
    /*#####
     * helpers
     ##############################################################
     */

    public static synchronized String readString(Context ctx, String key, String dflt) {
        // A null context short-circuits to the default without touching storage.
        if (ctx != null) {
            return getPreferences(ctx).getString(key, dflt);
        }
        return dflt;
    }

    public static synchronized void writeString(Context ctx, String key, String value) {
        try {
            SharedPreferences.Editor e = openEditor(ctx);
            if (e == null) {
                return; // prefs not available, just return
            }
            e.putString(key, value);
            // commit writes synchronously on the calling thread and its boolean result is ignored,
            // so a write that reports failure goes unnoticed; only exceptions are logged.
            e.commit();
        } catch (Exception exc) {
            // ignore if preferences not available
            MyBugfender.Log.e("SPreferences", exc);
        }
    }

    public static synchronized void writeBugfenderLogStatus(Context ctx, boolean status) {
        try {
            SharedPreferences.Editor e = openEditor(ctx);
            if (e == null) {
                return; // prefs not available, just return
            }
            // Stored as a boolean under a fixed key; reading that key with a differently typed
            // SharedPreferences getter throws ClassCastException.
            e.putBoolean("bugfenderLogStatus", status);
            e.commit();
        } catch (Exception exc) {
            // ignore if preferences not available
            MyBugfender.Log.e("SPreferences", exc);
        }
    }

    public static synchronized long readLong(Context ctx, String key, long dflt) {
        if (ctx != null) {
            return getPreferences(ctx).getLong(key, dflt);
        }
        return dflt;
    }

    public static synchronized boolean readBugfenderLogStatus(Context ctx) {
        if (ctx != null) {
            return getPreferences(ctx).getBoolean("bugfenderLogStatus", false);
        }
        return false;
    }

    /**
     * The parameter order is context, fallback, key, which is swapped relative to readString and
     * readLong, so check the argument order when adding callers.
     */
    public static synchronized int readInt(Context ctx, int fallBackValue, String prefKey) {
        if (ctx != null) {
            return getPreferences(ctx).getInt(prefKey, fallBackValue);
        }
        return fallBackValue;
    }

    public static synchronized void writeInt(Context ctx, int value, String prefKey) {
        try {
            SharedPreferences.Editor e = openEditor(ctx);
            if (e == null) {
                return; // prefs not available, just return
            }
            e.putInt(prefKey, value);
            e.commit();
        } catch (Exception exc) {
            // ignore if preferences not available
            MyBugfender.Log.e("SPreferences", exc);
        }
    }

    /**
     * Follows the same pattern as writeInt: a null editor returns silently, and exceptions are
     * logged and swallowed.
     */
    public static synchronized void writeLong(Context ctx, String key, long value) {
        try {
            SharedPreferences.Editor e = openEditor(ctx);
            if (e == null) {
                return; // prefs not available, just return
            }
            e.putLong(key, value);
            e.commit();
        } catch (Exception exc) {
            // ignore if preferences not available
            MyBugfender.Log.e("SPreferences", exc);
        }
    }

}
