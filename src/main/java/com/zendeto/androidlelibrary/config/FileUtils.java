package com.zendeto.androidlelibrary.config;

import com.bugfender.sdk.MyBugfender;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes the file if it exists; logs the message, when given, with the outcome. */
    public static boolean deleteFile(File file, String logMessage) {
        // False when the file is null, absent or not deleted; the short-circuit never calls delete
        // on a null or missing file.
        boolean deleted = file != null && file.exists() && file.delete();
        if (logMessage != null) {
            MyBugfender.Log.d("FileUtils", logMessage + " deleted=" + deleted, 3);
        }
        return deleted;
    }
}
