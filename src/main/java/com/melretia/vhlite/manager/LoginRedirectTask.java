package com.melretia.vhlite.manager;

import com.melretia.vhlite.ui.Login;

/**
 * Ends the identifier download on the Login screen: dismisses its progress dialog, then shows the
 * app-update alert (action 0) or goes on to Home (action 1).
 */
public final class LoginRedirectTask implements Runnable {
    public final WellingtonIdentifierManager.WellingtonIdentifierAsync task;
    public final int action;

    public LoginRedirectTask(WellingtonIdentifierManager.WellingtonIdentifierAsync task, int action) {
        this.task = task;
        this.action = action;
    }

    @Override
    public void run() {
        // Runs inline, so this task must run on the main thread. The dialog is dismissed even when
        // the Login screen is gone.
        new LoginDialogTask(task.getManager(), 0).run();
        Login login = Login.loginActivity;
        // With no live Login screen there is nowhere to show the alert or go on from.
        if (login == null || login.isFinishing()) return;
        // Action 0 shows the update alert; any other value opens Home.
        if (action == 0) {
            login.showMustUpdateAlert(false);
        } else {
            login.moveToNextPage(false);
        }
    }
}
