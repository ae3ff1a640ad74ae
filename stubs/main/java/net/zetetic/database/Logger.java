/* Stand-in for SQLCipher's logger (net.zetetic:sqlcipher-android): see sqlcipher.SQLiteDatabase. */
package net.zetetic.database;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
