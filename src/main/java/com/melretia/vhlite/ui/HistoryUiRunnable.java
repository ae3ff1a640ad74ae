/*
 * Runs one of three UI updates on the history screen, chosen by the action code: 0 writes the
 * latest upload state into the status line, 1 dismisses and forgets the progress dialog, and any
 * other value shows or refreshes a non-cancelable progress dialog. It touches views, so it must
 * run on the UI thread. Action 1 and the default share the activity's progressDialog field, so a
 * dismiss leaves it null and the next show builds a fresh dialog.
 */
package com.melretia.vhlite.ui;

import android.text.TextUtils;
import android.view.View;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.Common;
import com.melretia.vhlite.melreTiaApp;
import com.melretia.vhlite.model.UploadState;
import com.melretia.vhlite.utils.MaterialProgressDialog;

public final class HistoryUiRunnable implements Runnable {
    public final int action;
    public final HistoryActivity activity;

    public HistoryUiRunnable(HistoryActivity historyActivity, int action) {
        this.action = action;
        this.activity = historyActivity;
    }

    @Override
    public final void run() {
        HistoryActivity historyActivity = this.activity;
        switch (this.action) {
            case 0:
                // The cast assumes the application context is a melreTiaApp; the null check covers
                // only a null context.
                melreTiaApp application = (melreTiaApp) historyActivity.getApplicationContext();
                if (application != null) {
                    UploadState uploadState = application.getUploadState();
                    if (uploadState != null) {
                        // Falls back from the MAC address to the upload time; when both are empty the
                        // status line is left untouched rather than cleared.
                        String msg = !TextUtils.isEmpty(uploadState.macAddress) ? uploadState.macAddress
                                : (!TextUtils.isEmpty(uploadState.uploadTime) ? uploadState.uploadTime : "");
                        // Example: an empty MAC address with upload time "T1", serial "S1" and
                        // status "OK" shows "S1 > T1 > OK".
                        if (!TextUtils.isEmpty(msg)) {
                            historyActivity.binding.historyLayout.statusText.setVisibility(View.VISIBLE);
                            // Shows as "serial > message > final status"; a null serial or status is
                            // printed as the text "null" by string concatenation.
                            historyActivity.binding.historyLayout.statusText.setText(uploadState.serialNumber + " > " + msg + " > " + uploadState.finalStatus);
                            break;
                        }
                    }
                }
                break;
            case 1:
                MaterialProgressDialog materialProgressDialog = historyActivity.progressDialog;
                if (materialProgressDialog != null) {
                    materialProgressDialog.dismiss();
                    // Clearing the field lets the default action create a new dialog on the next
                    // request instead of reusing the dismissed one.
                    historyActivity.progressDialog = null;
                    break;
                }
                break;
            default:
                try {
                    MaterialProgressDialog materialProgressDialog2 = historyActivity.progressDialog;
                    if (materialProgressDialog2 != null) {
                        // A dialog that exists but is not showing is replaced by a new one rather
                        // than shown again; a dialog already showing only gets its message reset.
                        if (!materialProgressDialog2.isShowing()) {
                            // TextUtils.isEmpty(null) is true, so the title and message are both
                            // the localized "PleaseWait" text, falling back to the English string.
                            historyActivity.progressDialog = Common.createProgressDialog(historyActivity, TextUtils.isEmpty(null) ? historyActivity.language.get("PleaseWait", "Please Wait") : null, null);
                            if (TextUtils.isEmpty(null)) {
                                historyActivity.progressDialog.setMessage(historyActivity.language.get("PleaseWait", "Please Wait"));
                            } else {
                                historyActivity.progressDialog.setMessage(null);
                            }
                            historyActivity.progressDialog.setCancelable(false);
                            historyActivity.progressDialog.show();
                            break;
                        } else if (TextUtils.isEmpty(null)) {
                            historyActivity.progressDialog.setMessage(historyActivity.language.get("PleaseWait", "Please Wait"));
                        } else {
                            historyActivity.progressDialog.setMessage(null);
                        }
                    } else {
                        historyActivity.progressDialog = Common.createProgressDialog(historyActivity, TextUtils.isEmpty(null) ? historyActivity.language.get("PleaseWait", "Please Wait") : null, null);
                        if (TextUtils.isEmpty(null)) {
                            historyActivity.progressDialog.setMessage(historyActivity.language.get("PleaseWait", "Please Wait"));
                        } else {
                            historyActivity.progressDialog.setMessage(null);
                        }
                        historyActivity.progressDialog.setCancelable(false);
                        historyActivity.progressDialog.show();
                    }
                } catch (Exception e) {
                    // Any failure while building or showing the dialog is logged under the
                    // "HistoryActivity" tag and is not rethrown.
                    MyBugfender.Log.e("HistoryActivity", e);
                    break;
                }
                break;
        }
    }
}
