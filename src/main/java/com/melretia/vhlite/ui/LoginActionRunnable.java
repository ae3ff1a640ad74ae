package com.melretia.vhlite.ui;

/**
 * Sends each step of Login's server logout to its static handlers: 0 started, 1 finished,
 * 2 succeeded, anything else failed.
 */
public final class LoginActionRunnable implements Runnable {
    public final int action;
    public final Login login;

    public LoginActionRunnable(int action, Login login) {
        this.action = action;
        this.login = login;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Login.onLogoutStarted(this.login);
                break;
            case 1:
                Login.onLogoutFinished(this.login);
                break;
            case 2:
                Login.onLogoutSucceeded(this.login);
                break;
            default:
                Login.onLogoutFailed(this.login);
                break;
        }
    }
}
