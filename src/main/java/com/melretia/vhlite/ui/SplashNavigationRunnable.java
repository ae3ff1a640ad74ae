/*
 * Moves from the splash screen to Login in two hops. Action 0 posts a new runnable with action 1
 * to the UI thread. Any other value starts Login there, carrying the splash's launch URI as intent
 * data, then finishes the splash so Back cannot return to it.
 */
package com.melretia.vhlite.ui;

import android.content.Intent;

public final class SplashNavigationRunnable implements Runnable {
    public final int action;
    public final SplashActivity activity;

    public SplashNavigationRunnable(SplashActivity splashActivity, int action) {
        this.action = action;
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = this.activity;
        switch (this.action) {
            case 0:
                splashActivity.runOnUiThread(new SplashNavigationRunnable(splashActivity, 1));
                break;
            default:
                splashActivity.getClass();
                Intent intent = new Intent(splashActivity, Login.class);
                // An existing Login instance is reused rather than stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setData(splashActivity.launchUri);
                splashActivity.startActivity(intent);
                splashActivity.finish();
                break;
        }
    }
}
