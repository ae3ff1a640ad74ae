package com.melretia.vhlite.ui;

/**
 * Sends each login lifecycle step to Login's static handlers: 0 started, 1 finished, 2 succeeded,
 * anything else failed.
 */
public final class LoginActionRunnable implements Runnable {
    public final int action;
    public final Login login;

    public LoginActionRunnable(int i, Login login) {
        this.action = i;
        this.login = login;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Login.onLoginStarted(this.login);
                break;
            case 1:
                Login.onLoginFinished(this.login);
                break;
            case 2:
                Login.onLoginSucceeded(this.login);
                break;
            default:
                Login.onLoginFailed(this.login);
                break;
        }
    }
}
