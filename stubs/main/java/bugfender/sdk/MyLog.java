/*
 * Stand-in for the logger of the Nexo vendor SDK (com.dordelix.sdk; no registry serves it):
 * hands on to the app's MyBugfender. Only the members called.
 */
package bugfender.sdk;

import com.bugfender.sdk.MyBugfender;

public final class MyLog {
    private MyLog() {
    }

    public static final class Log {
        private Log() {
        }

        public static void e(String tag, String message) {
            MyBugfender.Log.e(tag, message);
        }

        public static void e(String tag, Exception e) {
            MyBugfender.Log.e(tag, e);
        }
    }
}
