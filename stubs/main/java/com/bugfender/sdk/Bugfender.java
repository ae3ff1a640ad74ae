/*
 * Stand-in for the Bugfender remote-logging service's SDK. The only version a registry serves
 * (com.bugfender.sdk:android 0.8.4) lacks the calls the app makes (enableCrashReporting,
 * getUserFeedbackActivityIntent), and the service itself can't be had here: logs go to logcat.
 */
package com.bugfender.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class Bugfender {
    private static final String TAG = "Bugfender";

    private Bugfender() {
    }

    /**
     * Ignores the app key and uploads nothing, unlike the SDK, which starts remote logging for
     * that key.
     */
    public static void init(Context context, String appKey, boolean printToConsole) {
        Log.i(TAG, "init, console " + printToConsole);
    }

    public static void enableCrashReporting() {
    }

    public static void setMaximumLocalStorageSize(long bytes) {
    }

    public static void setDeviceString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void t(String tag, String message) {
        Log.v(tag, message);
    }

    /** The feedback screen (UserFeedbackActivity) with the texts it shows. */
    public static Intent getUserFeedbackActivityIntent(Activity activity, String title, String hint, String subjectHint, String messageHint, String sendText) {
        return new Intent(activity, UserFeedbackActivity.class)
                .putExtra("title", title).putExtra("hint", hint).putExtra("subjectHint", subjectHint)
                .putExtra("messageHint", messageHint).putExtra("sendText", sendText);
    }
}
