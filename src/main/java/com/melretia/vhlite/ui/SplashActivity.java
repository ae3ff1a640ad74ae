package com.melretia.vhlite.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.melretia.vhlite.R;

/**
 * The launcher: shows the logo for a moment, then opens Login with the URI it was launched with
 * (a deep link), through SplashNavigationRunnable.
 */
public class SplashActivity extends AppCompatActivity {
    public static final int REQUEST_CODE = 1100;
    /**
     * The logo stays for 2000 ms, i.e. 2 s.
     */
    public static final long SPLASH_DELAY_MS = 2000;

    /**
     * The URI the splash was launched with; null for a plain launch.
     */
    public Uri launchUri;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_splash);
        // Kept so a deep link reaches Login. Null for a plain launch.
        launchUri = getIntent().getData();
        handler.postDelayed(new SplashNavigationRunnable(this, 0), SPLASH_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending navigation, so leaving during the delay does not open Login
        // afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
