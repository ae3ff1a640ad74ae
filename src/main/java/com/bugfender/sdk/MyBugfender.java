/*
 * Wraps the Bugfender remote logger behind one process-wide switch: init sets up Bugfender and
 * sets loggingEnabled, and each Log method forwards to the matching Bugfender call only while that
 * switch is true. The flag is read at call time, so messages logged before init never reach
 * Bugfender. The overloads that take a logtype also forward only LIVE, QA or ALL. The exception
 * overloads first turn the full stack trace into text through ExceptionToString or
 * outOfMemoryErrorToString. Most Bugfender failures are printed and swallowed rather than thrown.
 */
package com.bugfender.sdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyBugfender {

    /**
     * Shared by every Log method and written only by the init overloads; it stays false until one
     * of them runs.
     */
    public static boolean loggingEnabled = false;


    /**
     * Plain int codes for the logtype overloads; only LIVE, QA and ALL are forwarded, so NONE or
     * any other number, such as 0 or 5, drops the message.
     */
    public interface LogType {
        int LIVE = 1;
        int QA = 2;
        int ALL = 3;
        int NONE = 4;
    }

    /**
     * Both branches run the same setup and differ only in the key: a null or empty fenderapikey
     * falls back to the built-in key string, and anything else is passed through. Crash reporting
     * is turned on only when logging is enabled. Local storage is capped at 10 * 1024 * 1024 =
     * 10,485,760 bytes, and the Wi-Fi MAC from Utils is attached under "GWMAC". The flag is
     * assigned first, so it keeps the given value even if a later Bugfender call throws and is
     * swallowed.
     */
    public static void init(Context context, String fenderapikey, boolean loggingEnabled) {
        try {
            MyBugfender.loggingEnabled = loggingEnabled;
            if (TextUtils.isEmpty(fenderapikey)) {
                String apiKey = "YOUR_BUGFENDER_APP_KEY";
                Bugfender.init(context, apiKey, loggingEnabled);
                if (loggingEnabled) {
                    Bugfender.enableCrashReporting();
                }
                Bugfender.setMaximumLocalStorageSize(10 * 1024 * 1024);
                Bugfender.setDeviceString("GWMAC", Utils.getWIFIMacAddress(context));
            } else {
                String apiKey = fenderapikey;
                Bugfender.init(context, apiKey, loggingEnabled);
                if (loggingEnabled) {
                    Bugfender.enableCrashReporting();
                }
                Bugfender.setMaximumLocalStorageSize(10 * 1024 * 1024);
                Bugfender.setDeviceString("GWMAC", Utils.getWIFIMacAddress(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as the three-argument init but always with the built-in key string; showLog
     * drives both the logging switch and crash reporting.
     */
    public static void init(Context context, boolean showLog) {
        try {
            String apiKey = "YOUR_BUGFENDER_APP_KEY";
            loggingEnabled = showLog;
            Bugfender.init(context, apiKey, showLog);

            if (showLog) {
                Bugfender.enableCrashReporting();
            }
            Bugfender.setMaximumLocalStorageSize(10 * 1024 * 1024);
            Bugfender.setDeviceString("GWMAC", Utils.getWIFIMacAddress(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void forceSendOnce() {
    }

    public static class Log {
        /**
         * Appending "" turns a null tag or message into the text "null" before it reaches
         * Bugfender, so d(null, "x") logs the tag "null".
         */
        public static void d(String tag, String message) {
            try {
                if (MyBugfender.loggingEnabled) {
                    Bugfender.d(tag + "", message + "");
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void e(String tag, String message) {
            try {
                if (MyBugfender.loggingEnabled) {
                    Bugfender.e(tag + "", message + "");
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public static void i(String tag, String message) {
            try {
                if (MyBugfender.loggingEnabled) {
                    Bugfender.i(tag + "", message + "");
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Verbose messages are sent through Bugfender.t, since this wrapper maps v onto that call.
         */
        public static void v(String tag, String message) {
            try {
                if (MyBugfender.loggingEnabled) {
                    Bugfender.t(tag + "", message + "");
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void w(String tag, String message) {
            try {
                if (MyBugfender.loggingEnabled) {
                    Bugfender.w(tag + "", message + "");
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike the two-argument d, this method has no try block, so an exception from Bugfender
         * reaches the caller. The switch has no break, but each listed case falls through to the
         * single call.
         */
        public static void d(@NonNull String tag, @NonNull String message, int logtype) {
            if (MyBugfender.loggingEnabled) {
                switch (logtype) {
                    case LogType.LIVE:
                    case LogType.QA:
                    case LogType.ALL:
                        Bugfender.d(tag + "", message + "");
                }
            } else {
                SDKInsigma.isDebug();
            }
        }

        public static void e(String tag, String message, int logtype) {
            try {
                if (MyBugfender.loggingEnabled) {
                    switch (logtype) {
                        case LogType.LIVE:
                        case LogType.QA:
                        case LogType.ALL:
                            Bugfender.e(tag + "", message + "");
                    }
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * As with the logtype d, there is no try block here, so Bugfender exceptions propagate to
         * the caller.
         */
        public static void i(@NonNull String tag, @NonNull String message, int logtype) {
            if (MyBugfender.loggingEnabled) {
                switch (logtype) {
                    case LogType.LIVE:
                    case LogType.QA:
                    case LogType.ALL:
                        Bugfender.i(tag + "", message + "");
                }
            } else {
                SDKInsigma.isDebug();
            }

        }


        /**
         * No try block either; LIVE, QA and ALL all end in Bugfender.t.
         */
        public static void v(@NonNull String tag, @NonNull String message, int logtype) {
            if (MyBugfender.loggingEnabled) {
                switch (logtype) {
                    case LogType.LIVE:
                    case LogType.QA:
                    case LogType.ALL:
                        Bugfender.t(tag + "", message + "");
                }
            } else {
                SDKInsigma.isDebug();
            }

        }


        public static void w(String tag, String message, int logtype) {
            try {
                if (MyBugfender.loggingEnabled) {
                    switch (logtype) {
                        case LogType.LIVE:
                        case LogType.QA:
                        case LogType.ALL:
                            Bugfender.w(tag + "", message + "");
                    }
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The trace is rendered before the loggingEnabled check, so the work is done even when the
         * message is dropped; a null exception gives an empty string.
         */
        public static void e(String tag, Exception e, int logtype) {
            try {
                String string = ExceptionToString(e);

                if (MyBugfender.loggingEnabled) {
                    switch (logtype) {
                        case LogType.LIVE:
                        case LogType.QA:
                        case LogType.ALL:
                            Bugfender.e(tag + "", string + "");
                    }
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        public static void e(String tag, Exception e) {
            try {
                String string = ExceptionToString(e);

                if (MyBugfender.loggingEnabled) {
                    Bugfender.e(tag + "", string + "");
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        /**
         * OutOfMemoryError is not an Exception, so it needs its own overload and its own renderer.
         */
        public static void e(String tag, OutOfMemoryError e) {
            try {
                String string = outOfMemoryErrorToString(e);

                if (MyBugfender.loggingEnabled) {
                    Bugfender.e(tag + "", string + "");
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        /**
         * Message and trace are joined with one space, so message "save failed" and a trace
         * starting "java.io.IOException" log "save failed java.io.IOException...".
         */
        public static void e(String tag, String message, Exception e) {
            try {
                String string = ExceptionToString(e);


                if (MyBugfender.loggingEnabled) {
                    Bugfender.e(tag + "", message + " " + string);
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        public static void e(String tag, String message, OutOfMemoryError e) {
            try {
                String string = outOfMemoryErrorToString(e);


                if (MyBugfender.loggingEnabled) {
                    Bugfender.e(tag + "", message + " " + string);
                } else {
                    SDKInsigma.isDebug();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

    }


    /**
     * Prefixing "" turns a null ANDROID_ID lookup into the text "null", while an exception returns
     * an empty string; the method is synchronized on the class.
     */
    public static synchronized String getAndroidId(Context context) {
        try {
            return "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Captures printStackTrace output in a StringWriter. A null input, or any failure while
     * rendering, including OutOfMemoryError, returns "".
     */
    public static String ExceptionToString(Exception e) {
        String str = "";
        try {
            if (e != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                str = sw.toString();
            }
        } catch (OutOfMemoryError | Exception e1) {
            e1.printStackTrace();
        }
        return str;
    }


    /**
     * Same rendering as ExceptionToString, but typed for OutOfMemoryError.
     */
    public static String outOfMemoryErrorToString(OutOfMemoryError e) {
        String str = "";
        try {
            if (e != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                str = sw.toString();
            }
        } catch (OutOfMemoryError | Exception e1) {
            e1.printStackTrace();
        }
        return str;
    }

}
