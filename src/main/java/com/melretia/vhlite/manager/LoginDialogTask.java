/*
 * Runs on the Login screen's UI thread through runOnUiThread. It reads and writes the manager's
 * progressDialog field, which the show and dismiss calls share.
 */
package com.melretia.vhlite.manager;

import com.melretia.vhlite.Common;
import com.melretia.vhlite.ui.Login;
import com.melretia.vhlite.utils.MaterialProgressDialog;

/**
 * Shows (action 1) or dismisses (action 0) the progress dialog of a WellingtonIdentifierManager on
 * the Login screen: DialogRunnable's job for the identifier download.
 */
public final class LoginDialogTask implements Runnable {
    public final WellingtonIdentifierManager manager;
    public final int action;

    public LoginDialogTask(WellingtonIdentifierManager manager, int action) {
        this.manager = manager;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // Any value other than 0 takes the show branch, not just 1.
            if (action == 0) {
                MaterialProgressDialog progressDialog = manager.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Cleared only after a showing dialog was dismissed; a dialog that exists but
                    // is not showing stays referenced.
                    manager.progressDialog = null;
                }
            } else if (Login.loginActivity != null && !Login.loginActivity.isFinishing()) {
                // Nothing is shown when the Login screen is gone or finishing, so a later dismiss
                // finds a null field and does nothing.
                manager.progressDialog = Common.createProgressDialog(Login.loginActivity, manager.language.get("PleaseWait", "Please Wait"), manager.language.get("Cancel", "Cancel"));
                manager.progressDialog.show();
            }
        } catch (Exception e) {
            // Failures from the dialog calls are printed and dropped, so they never reach the UI
            // thread's caller.
            e.printStackTrace();
        }
    }
}
