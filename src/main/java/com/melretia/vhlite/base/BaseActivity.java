package com.melretia.vhlite.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.melretia.vhlite.R;
import com.melretia.vhlite.ui.Login;
import com.zendeto.androidlelibrary.config.DPreferences;

/**
 * Base of the app's screens: the action bar with the app's logo, content kept clear of the system
 * bars, the logged-in check and leaving the screen when a required permission is refused.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Pads the view by the system bars' insets, so its content stays below the status bar and
     * above the navigation bar.
     */
    public void handleWindowInsets(View view) {
        if (view == null) return;
        // The padding is replaced, not added to, so any padding the layout sets on this view is
        // lost.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for a fresh dispatch, so the listener runs even if insets were applied before it
        // was set.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Shows the app's logo in the action bar.
     */
    public void setLogoInActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setLogo(R.mipmap.inner_logo);
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * Makes the screen's toolbar its action bar, with the app's logo and without the default
     * title (the toolbar layout has its own).
     */
    public void setLogoInActionBar(Toolbar toolbar) {
        // Must come before the call below, which reads getSupportActionBar(); otherwise the logo
        // goes to the previous bar or nowhere.
        setSupportActionBar(toolbar);
        setLogoInActionBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * True with a logged-in user; otherwise opens the Login screen in place of this one.
     */
    public boolean checkUserLoggedIn() {
        // Both are required: not marked logged out, and a token that is neither null nor empty.
        if (!DPreferences.getIsLogout(this) && !TextUtils.isEmpty(DPreferences.getBdToken(this))) {
            return true;
        }
        Intent intent = new Intent(this, Login.class);
        // Clears the task, so Back from Login cannot return to a screen that needs a login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // The screen is finishing, so callers should stop setting it up on false.
        return false;
    }

    /**
     * A required permission was refused and the user chose to leave.
     */
    public void onStopApp() {
        finish();
    }
}
