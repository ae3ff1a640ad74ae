/*
 * A task meant for the UI thread that manages a LoginManager's progress dialog according to its
 * action code. Action 0 dismisses the stored dialog and clears the reference to it. Any other
 * value builds a new dialog on the login activity and stores it in the manager, so a later dismiss
 * run can find it.
 */
package com.melretia.vhlite.manager;

import com.melretia.vhlite.Common;
import com.melretia.vhlite.ui.Login;
import com.melretia.vhlite.utils.MaterialProgressDialog;
import com.zendeto.androidlelibrary.localization.Language;

/**
 * Shows or dismisses the progress dialog of a LoginManager
 */
public final class DialogRunnable implements Runnable {

    public final LoginManager manager;
    public final int action;

    public DialogRunnable(final LoginManager loginManager, final int action) {
        this.action = action;
        this.manager = loginManager;
    }

    @Override
    public void run() {
        // The default label is listed first, but the switch still matches case 0 exactly, so only
        // action 0 dismisses and every other value shows.
        switch (action) {
            // To show display dialog
            default:
                final Language language = manager.language;
                try {
                    // Building a dialog on a missing or finishing activity is skipped, which
                    // leaves the manager's previous dialog reference untouched.
                    if (Login.loginActivity != null && !Login.loginActivity.isFinishing()) {
                        // Storing the dialog on the manager is what lets the case 0 branch dismiss
                        // it later; the texts come from the manager's Language with English
                        // fallbacks.
                        manager.progressDialog = Common.createProgressDialog(Login.loginActivity, language.get("PleaseWait", "Please Wait"), language.get("Cancel", "Cancel"));
                        manager.progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Without this break, control would fall into case 0 and dismiss the dialog that was
            // just shown.
            break;
            // To dismisses dialog
            case 0:
                try {
                    MaterialProgressDialog progressDialog = manager.progressDialog;
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            manager.progressDialog.dismiss();
                            // The reference is cleared only when the dialog was showing, so a
                            // dialog that exists but is hidden stays referenced.
                            manager.progressDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;
        }
    }
}
