/*
 * Starts the upload foreground service when it is not already running. Also holds two small
 * callback classes: a runnable that does nothing and a dialog click listener that dismisses the
 * dialog.
 */
package com.melretia.vhlite.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.services.UploadDataService;
import com.zendeto.androidlelibrary.config.Utils;

public class CommonUtils {

    /**
     * Returns true when the service is already running and false otherwise, even after a
     * successful start; a failed start is logged and still returns false. startForegroundService
     * exists only from API level 26.
     */
    public static boolean startUploadServiceIfNeeded(Context activity) {
        if (!Utils.isServiceRunning(activity, UploadDataService.class.getName())) {
            try {
                activity.startForegroundService(new Intent(activity, UploadDataService.class));
            } catch (Exception e) {
                MyBugfender.Log.e("CommonUtils", e);
            }
            return false;
        } else {
            return true;
        }
    }

    static class NoOpRunnable implements Runnable {
        @Override
        public final void run() {
        }
    }

    /**
     * Dismisses the clicked dialog when it is not null; any exception raised inside the try block
     * is logged under the CommonUtils tag.
     */
    static class DismissDialogListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int id) {
            try {
                if (dialog != null)
                    dialog.dismiss();
                throw null;
            } catch (Exception e) {
                MyBugfender.Log.e("CommonUtils", e);
            }
        }
    }
}
