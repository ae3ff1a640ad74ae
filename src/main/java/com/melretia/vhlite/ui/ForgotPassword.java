/*
 * Lets the user ask the server chosen by the launching intent for a new password. onCreate reads
 * the server index, sets the localized texts and gives the submit button to ButtonClickListener
 * with action 2. AsyncForgotPassword then posts one field and its value to the forgotPassword
 * endpoint on a background thread. The shared progressDialog field is created in onPreExecute and
 * is dismissed and cleared by whichever runs first: the reply or onDestroy. The reply's JSON
 * success flag and message decide what showMessageOnUi shows, and an unreadable reply falls back
 * to a localized connectivity message.
 */
package com.melretia.vhlite.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.Common;
import com.melretia.vhlite.R;
import com.melretia.vhlite.base.BaseActivity;
import com.melretia.vhlite.databinding.ActivityForgotPassword1Binding;
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl;
import com.melretia.vhlite.utils.MaterialProgressDialog;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.HttpModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the chosen server (extra_Server_Index) to send a new password, looked up by user name or by
 * e-mail; the submit button's click is ButtonClickListener's (action 2).
 */
public class ForgotPassword extends BaseActivity {
    private static final String TAG = "ForgotPassword";
    public static final int REQUEST_CODE = 1200;

    public ActivityForgotPassword1Binding binding;
    public Language language;
    public MaterialProgressDialog progressDialog;
    private int serverIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        // With no extra, index 0 is used when the base URL is looked up in doInBackground.
        serverIndex = getIntent().getIntExtra("extra_Server_Index", 0);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_forgot_password_1);
        setLogoInActionBar(binding.toolbar.toolbar);
        binding.toolbar.title.setText(language.get("ForgotPassword", "Forgot Password"));
        handleWindowInsets(binding.getRoot());
        binding.usernameInput.setHint(language.get("UserNameHint", "Username"));
        binding.emailInput.setHint(language.get("EmailHint", "Email"));
        binding.btnLogin.setText(language.get("Submit", "Submit"));
        // The listener gets this activity, so it can reach the public binding, language and
        // AsyncForgotPassword.
        binding.btnLogin.setOnClickListener(new ButtonClickListener(this, 2));
    }

    @Override
    protected void onDestroy() {
        // Both this and onPostExecute null the field after dismissing it, so whichever runs second
        // finds null and does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Sends the request with the one field that was filled ("Username" or "Email"); the server's
     * message is shown, and on success Ok closes the screen.
     */
    public class AsyncForgotPassword extends AsyncTask<Void, Void, HttpModel> {
        /**
         * The request parameter's name and content; the posted map holds only this one entry.
         */
        private final String field;
        private final String value;

        public AsyncForgotPassword(String field, String value) {
            this.field = field;
            this.value = value;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the background work and kept in the outer field, so
            // onDestroy can dismiss it if the screen closes first.
            progressDialog = Common.createProgressDialog(ForgotPassword.this, language.get("PleaseWait", "Please Wait"), null);
        }

        @Override
        protected HttpModel doInBackground(Void... voids) {
            String baseUrl = Config.getBaseURL(getApplicationContext(), serverIndex);
            Map<String, Object> params = new HashMap<>();
            params.put(field, value);
            // The endpoint path is appended to the base as is, with no separator added; whatever
            // post returns, null included, reaches onPostExecute.
            return new VHApiCallbackImpl(baseUrl).post(baseUrl + "controllers/mobileV2/bd/forgotPassword", params);
        }

        @Override
        protected void onPostExecute(HttpModel httpModel) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Defaults used when there is no reply, the body is empty, or it fails to parse.
            boolean success = false;
            String message = null;
            try {
                if (httpModel != null && !TextUtils.isEmpty(httpModel.getResponse())) {
                    JSONObject response = new JSONObject(httpModel.getResponse());
                    // optBoolean gives false when the key is missing or not a boolean, and
                    // optString gives the null fallback when the key is missing.
                    success = response.optBoolean("success");
                    message = response.optString("message", null);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            // Example: the body {"success":true} has no message, so the connectivity text is shown
            // with success true.
            if (TextUtils.isEmpty(message)) {
                message = language.get("ServerConnectivityIssue", "Cannot connect to server, please try again.");
            }
            Common.showMessageOnUi(ForgotPassword.this, message, success);
        }
    }
}
