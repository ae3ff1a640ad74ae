/*
 * Routes a click from a login-area button to one of three behaviours chosen by the action code
 * given at construction: 0 and 1 hand the click to Login's static handlers, and any other value
 * runs the forgot-password submission on a ForgotPassword screen. The activity is cast per action,
 * so the code and the activity type must match when the listener is built.
 */
package com.melretia.vhlite.ui;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.melretia.vhlite.Common;
import com.melretia.vhlite.base.BaseActivity;
import com.zendeto.androidlelibrary.config.Utils;

import java.util.Objects;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final BaseActivity activity;

    public ButtonClickListener(BaseActivity baseActivity, int action) {
        this.action = action;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        // The casts for actions 0 and 1 sit outside the try, so a mismatched activity throws a
        // ClassCastException out of onClick.
        switch (this.action) {
            case 0:
                Login.onLoginClick((Login) this.activity, view);
                break;
            case 1:
                Login.onForgotPasswordClick((Login) this.activity, view);
                break;
            default:
                ForgotPassword forgotPassword = (ForgotPassword) this.activity;
                try {
                    // When this call returns false, nothing else runs and no message is shown.
                    if (Common.requestIgnoreBatteryOptimizations(forgotPassword)) {
                        if (Utils.isNetworkAvailable(forgotPassword.getApplicationContext())) {
                            Editable usernameText = forgotPassword.binding.usernameInput.getText();
                            // A null Editable throws here and is caught below, so the click then
                            // does nothing visible.
                            Objects.requireNonNull(usernameText);
                            String userName = usernameText.toString();
                            Editable emailText = forgotPassword.binding.emailInput.getText();
                            Objects.requireNonNull(emailText);
                            String email = emailText.toString();
                            // Only a request with exactly one filled field is sent, tagged with
                            // its kind. For example, username "abc" with an empty email sends
                            // ("Username", "abc"), and filling both fields shows the prefix
                            // message instead.
                            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(email)) {
                                Common.showMessageOnUi(forgotPassword, forgotPassword.language.get("EnterUserNameOREmail", "Please enter either username or email."), false);
                            } else if (!TextUtils.isEmpty(userName) && TextUtils.isEmpty(email)) {
                                forgotPassword.new AsyncForgotPassword("Username", userName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            } else if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(email)) {
                                forgotPassword.new AsyncForgotPassword("Email", email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            } else {
                                Common.showMessageOnUi(forgotPassword, forgotPassword.language.get("UserNamePrefixNotMatch", "UserName Prefix not match."), false);
                            }
                        } else {
                            Common.showMessageOnUi(forgotPassword, forgotPassword.language.get("CheckInternet", "No internet connection. Check your network and try again."), false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
