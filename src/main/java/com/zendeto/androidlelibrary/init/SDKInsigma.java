package com.zendeto.androidlelibrary.init;

import android.content.Context;

/**
 * Holds the application context and the debug flag the library's logging reads.
 */
public final class SDKInsigma {
    /**
     * Null until init; isDebug is false until then.
     */
    private static Context context;
    private static boolean debug;

    private SDKInsigma() {
    }

    public static void init(Context context, boolean debug) {
        // Keeps the application context, so the static field does not hold a shorter-lived context
        // such as an Activity.
        SDKInsigma.context = context.getApplicationContext();
        SDKInsigma.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Context getContext() {
        return context;
    }
}
