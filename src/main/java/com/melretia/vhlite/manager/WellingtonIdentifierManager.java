/*
 * Runs a background sequence that checks the app version and then fetches and applies an
 * identifier file, keeping the CPU awake while it runs and reporting progress in a dialog on the
 * login screen when showDialogs is set. The constructor creates a partial wake lock and a new
 * thread pool, then submits one WellingtonIdentifierAsync task. That task builds the API callback,
 * checks the network, requests the version check and stores its values in preferences, requests
 * the identifier file, and passes the reply to handleIdentifierResponse. That method may download
 * the file, load it, and then either act on the login screen or force a logout. The stopped flag,
 * set by destroy, and the stored stop preference are checked before the download and after
 * handling.
 */
package com.melretia.vhlite.manager;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.Common;
import com.melretia.vhlite.model.VersionCheckModel;
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl;
import com.melretia.vhlite.ui.HomeActivity;
import com.melretia.vhlite.ui.Login;
import com.melretia.vhlite.utils.MaterialProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torneren.thirdpartysdk.wellington.SCSUtils;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.date.DateUtils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.HttpModel;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class WellingtonIdentifierManager {

    /**
     * The field is static, so each new manager replaces it, and destroy on any instance shuts down
     * whichever pool was created last.
     */
    public static ExecutorService executor;
    public final Context context;
    public final Language language;
    /**
     * Stays null until run() assigns it, and the request and download methods dereference it, so
     * they may only be called after that step.
     */
    public VHApiCallbackImpl apiCallback = null;
    /**
     * Never assigned here; showMessage changes its text only when it is non-null.
     */
    public MaterialProgressDialog progressDialog;
    public final boolean showDialogs;
    /**
     * A partial wake lock keeps the CPU running while the screen is off. run() acquires it and
     * only destroy releases it, so it stays held after run() ends.
     */
    public final PowerManager.WakeLock wakeLock;
    /**
     * Set by destroy and read on the worker thread, both before a download starts and after the
     * response has been handled.
     */
    public boolean stopped;

    public WellingtonIdentifierManager(Context context, boolean showDialogs) {
        this.context = context;
        this.showDialogs = showDialogs;
        this.language = Language.getInstance();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WIManager:WakeLock");

        // Each construction makes a new pool of 7 threads but submits only one task to it.
        executor = Executors.newFixedThreadPool(7);
        if (executor != null) {
            executor.execute(new WellingtonIdentifierAsync());
        }
    }

    /**
     * Static, so the manager is passed in. Nothing happens when the message is empty, dialogs are
     * off, or the login activity is missing or finishing.
     */
    public static void showMessage(final WellingtonIdentifierManager wellingtonIdentifierManager, final String message) {
        if (!TextUtils.isEmpty(message) && Login.loginActivity != null && wellingtonIdentifierManager.showDialogs && !Login.loginActivity.isFinishing()) {
            // The dialog is a view, so its text is changed on the UI thread.
            Login.loginActivity.runOnUiThread(() -> {
                // show the current step in the progress dialog
                if (wellingtonIdentifierManager.progressDialog != null) {
                    wellingtonIdentifierManager.progressDialog.setMessage(message);
                }
            });
        }
    }

    // Start class related methods
    public void dismissDialogs() {
        // Posts a LoginDialogTask with action 0 to the UI thread, under the same guards as
        // showMessage.
        if (Login.loginActivity != null && showDialogs && !Login.loginActivity.isFinishing()) {
            Login.loginActivity.runOnUiThread(new LoginDialogTask(this, 0));
        }
    }

    public void destroy() {
        MyBugfender.Log.d("WellingtonIdentifierManager", "WellingtonIdentifierManager onDestroy!", 4);
        // The flag is set first, so a worker that is still running sees it at its next check, even
        // if the interrupt from shutdownNow does not stop it.
        stopped = true;
        try {
            if (executor != null && !executor.isShutdown()) {
                // shutdownNow interrupts the running task and drops any queued ones; a pool that
                // was already shut down is left alone.
                executor.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshHomeActivity();

        try {
            // WakeLock.release throws if the lock is not held, for example when destroy runs
            // before run() has acquired it, which is why any Throwable is caught here.
            if (wakeLock != null) {
                wakeLock.release();
                MyBugfender.Log.d("WellingtonIdentifierManager", "WellingtonIdentifierManager wakeLock.release()!", 4);
            }
        } catch (Throwable th) {
            // ignore release failures
        }

        dismissDialogs();
    }

    public synchronized void refreshHomeActivity() {
        try {
            HomeActivity homeActivity = HomeActivity.instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner task, so it reads the outer manager's context, flags and callback directly. Its
     * synchronized methods lock this task object, not the manager.
     */
    public class WellingtonIdentifierAsync implements Runnable {
        public WellingtonIdentifierManager getManager() {
            return WellingtonIdentifierManager.this;
        }

        @Override
        public void run() {
            try {
                // No timeout is given, so the lock is held until destroy releases it, whichever
                // way run() exits.
                if (wakeLock != null) {
                    wakeLock.acquire();
                    MyBugfender.Log.d("WellingtonIdentifierManager", "WellingtonIdentifierManager wakeLock.acquire!", 4);
                }

                if (showDialogs) {
                    try {
                        if (Login.loginActivity != null && !Login.loginActivity.isFinishing()) {
                            // Action 1 is posted only when dialogs are enabled and the login
                            // activity is alive.
                            Login.loginActivity.runOnUiThread(new LoginDialogTask(WellingtonIdentifierManager.this, 1));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Step 1 : Create API callback with base Url
                apiCallback = new VHApiCallbackImpl(Config.getBaseURL(context, DPreferences.getPrefix_Index(context)));

                // Step 2 : Check Internet connection is available or not
                if (Utils.isNetworkAvailable(context)) {
                    // Step 3 : method call for fetch latest version of app
                    HttpModel httpModel = requestVersionCheck();

                    // Step 4 : check version check request succeeded
                    if (httpModel.isSuccess()) {
                        // An empty body skips the stored update values, but the flow still goes on
                        // to the identifier request.
                        if (!TextUtils.isEmpty(httpModel.getResponse())) {
                            // Parsing into a JSONObject first makes a malformed body throw, which
                            // the outer catch turns into the connectivity message.
                            JSONObject versionObject = new JSONObject(httpModel.getResponse());
                            VersionCheckModel versionCheck = new Gson().fromJson(versionObject.toString(), new TypeToken<VersionCheckModel>() {
                            });
                            if (versionCheck != null) {
                                // The three values are stored only when the model reports success;
                                // otherwise the previously stored values remain.
                                if (versionCheck.isSuccess()) {
                                    // This stored value is read back in handleIdentifierResponse,
                                    // where 2 triggers the forced logout path.
                                    SPreferences.setAPIVersionResponse(context, versionCheck.getApiVersionResponse());
                                    SPreferences.setAppDownloadLink(context, versionCheck.getAppDownloadLink());
                                    SPreferences.setAppUpdateText(context, versionCheck.getAppUpdateText());
                                }
                            }
                        }

                        // Step 5 : request Wellington identifier file.
                        httpModel = requestIdentifierFile();
                        // Only 200 is accepted; every other status code goes to the error branch
                        // below.
                        if (httpModel.getStatusCode() == 200) {
                            // Step 6 : handle identifier file response.
                            if (handleIdentifierResponse(httpModel)) {
                                // Even after a successful handling, the dialog is just dismissed
                                // if destroy ran or the stop preference was set meanwhile.
                                if (stopped || DPreferences.getIsStop(context)) {
                                    dismissDialogs();
                                } else {
                                    refreshHomeActivity();
                                }
                            } else {
                                // handleIdentifierResponse also returns false after posting the
                                // login redirect, so the dialogs are dismissed in that case too.
                                dismissDialogs();
                            }
                        } else {
                            dismissDialogs();
                            // Both the user message and the 401 logout handling happen only when
                            // showDialogs is set; without dialogs, a failed request just ends the
                            // task.
                            if (showDialogs) {
                                if (httpModel.getStatusCode() == 401) {
                                    Common.showMessageOnUi(Login.loginActivity, language.get("SessionExpired", "Session expired, please check your internet connection and login again"), true);
                                    // A 401 marks logout and stop in preferences, then broadcasts
                                    // three local stop actions; the return skips the generic
                                    // connectivity message.
                                    DPreferences.setIsLogout(context, true);
                                    DPreferences.setIsStop(context, true);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.melretia.vhlite.manager.StopLoginAction"));
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vhlite.VH.Stop.Action"));
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vhlite.VH.DataUpload.Stop.Action"));
                                    return;
                                }

                                Common.showMessageOnUi(Login.loginActivity, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), true);
                            }
                        }
                    } else {
                        // Reached when the version check itself failed. It is handled the same way
                        // as a failed identifier request.
                        dismissDialogs();
                        if (showDialogs) {
                            if (httpModel.getStatusCode() == 401) {
                                Common.showMessageOnUi(Login.loginActivity, language.get("SessionExpired", "Session expired, please check your internet connection and login again"), true);
                                DPreferences.setIsLogout(context, true);
                                DPreferences.setIsStop(context, true);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.melretia.vhlite.manager.StopLoginAction"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vhlite.VH.Stop.Action"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vhlite.VH.DataUpload.Stop.Action"));
                                return;
                            }
                            Common.showMessageOnUi(Login.loginActivity, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), true);
                        }
                    }
                } else {
                    // No Internet Connection.
                    MyBugfender.Log.i("WellingtonIdentifierManager", "No Internet Connection", 2);
                    // When offline, the event is logged, and the user is told only when dialogs
                    // are enabled.
                    if (showDialogs) {
                        dismissDialogs();
                        Common.showMessageOnUi(Login.loginActivity, language.get("CheckInternet", "No internet connection. Check your network and try again."), true);
                    }
                }
            } catch (Exception e) {
                // Any exception thrown in the steps above, such as a JSON parse error, ends the
                // task here with the connectivity message.
                MyBugfender.Log.e("WellingtonIdentifierManager", e);
                if (showDialogs) {
                    dismissDialogs();
                    Common.showMessageOnUi(Login.loginActivity, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), true);
                }
            }
        }

        public synchronized HttpModel requestVersionCheck() {
            language.get("RequestForVersionCheck", "Request For VersionCheck");
            refreshHomeActivity();
            // Puts the step's text in the progress dialog before the blocking request.
            showMessage(WellingtonIdentifierManager.this, language.get("RequestForVersionCheck", "Request For VersionCheck"));

            HashMap<String, Object> params = new HashMap<>();
            params.put("authToken", DPreferences.getBdToken(context));   // bdToken
            params.put("appIdentifier", "com.melretia.vhlite");           // app Identifier
            // The version sent is this fixed literal, not a value read from the installed package.
            params.put("applicationVersion", "7.9");         // app version name
            final String baseURL = Config.getBaseURL(context, DPreferences.getPrefix_Index(context));
            // The base URL is read from preferences again for this call and passed alongside the
            // parameters.
            return apiCallback.fetchVersionCheck(baseURL, params);
        }

        public synchronized HttpModel requestIdentifierFile() {
            language.get("RequestForWellingtonIdentifierFileDownload", "Request for wellington identifier file download.");
            refreshHomeActivity();
            showMessage(WellingtonIdentifierManager.this, language.get("RequestForWellingtonIdentifierFileDownload", "Request for wellington identifier file download."));

            HashMap<String, Object> params = new HashMap<>();
            params.put("bdToken", DPreferences.getBdToken(context));
            // Sends the stored last-sent timestamp, which is set after each accepted download, in
            // a 12-hour format with an AM/PM marker.
            params.put("lastSentOnDateTime", DateUtils.getSimpleDateFormat("yyyy/MM/dd hh:mm:ss a", DateUtils.getCalendarDate(SPreferences.getLastSentOnDateTime(context))));

            String baseURL = Config.getBaseURL(context, DPreferences.getPrefix_Index(context));
            return apiCallback.fetchIdentifierFile(baseURL, params);
        }

        /**
         * Returns true when the reply is accepted, and false on failure or after posting the
         * redirect for an app update; on failure with dialogs enabled it also dismisses them and
         * shows an error.
         */
        public synchronized boolean handleIdentifierResponse(HttpModel httpModel) {
            try {
                if (httpModel.getStatusCode() == 200) {
                    // setup reference variables
                    boolean success = false, upgrade = false, downloadFile = false;

                    // setup further dependent variables
                    if (!TextUtils.isEmpty(httpModel.getResponse())) {
                        // Fetched - update day change check
                        SPreferences.setDayChangeCheck(context, System.currentTimeMillis());
                        // The day-change time above is stored before this parse, so it is updated
                        // even when the body turns out to be malformed.
                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                        // parse node - success
                        if (jsonObject.has("success"))
                            success = jsonObject.optBoolean("success");

                        // parse node - upgrade
                        if (jsonObject.has("upgrade")) {
                            upgrade = jsonObject.optBoolean("upgrade");
                            // The file URL is read only when upgrade is true; otherwise
                            // downloadFile stays false.
                            if (upgrade) {  // if "upgrade" == true, parse node - fileUrl
                                String fileUrl = null;
                                if (jsonObject.has("fileUrl"))
                                    fileUrl = jsonObject.optString("fileUrl", "");
                                // An empty or missing URL leaves downloadFile false, so with
                                // upgrade true the check below fails and the error path runs.
                                if (!TextUtils.isEmpty(fileUrl)) {
                                    // The file is written under the app's private files directory,
                                    // and each progress message is passed on to the dialog.
                                    downloadFile = downloadFile(fileUrl, context.getFilesDir().getPath() + "/VHLite/identifier_update.json", new ProgressStatus() {
                                        @Override
                                        public void onProgress(String s) {
                                            showMessage(WellingtonIdentifierManager.this, s);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // Two outcomes are accepted: success with an upgrade whose download completed,
                    // or success with no upgrade. For example, success and upgrade with a failed
                    // or skipped download evaluates false and leads to the error message.
                    if ((success && upgrade && downloadFile) || (success && !upgrade && !downloadFile)) {

                        // remember the update time of the downloaded file
                        if (downloadFile) {
                            // The timestamp is recorded before the new file is loaded, and only
                            // when a file was actually downloaded.
                            SPreferences.setLastSentOnDateTime(context, System.currentTimeMillis());
                            // load identifier file
                            SCSUtils.loadIdentifierFile(SCSUtils.getInstance(context));
                        }

                        language.get("WellingtonIdentifierFileDownloadedSuccessful", "Wellington Identifier File Downloaded Successful");
                        refreshHomeActivity();
                        showMessage(WellingtonIdentifierManager.this, language.get("WellingtonIdentifierFileDownloadedSuccessful", "Wellington Identifier File Downloaded Successful"));
                        // With dialogs on and a live login activity, an update check either posts
                        // the redirect and returns false, or dismisses the login dialog. If the
                        // activity is finishing, neither happens and true is returned.
                        if (Login.loginActivity != null && showDialogs) {
                            if (!Login.loginActivity.isFinishing()) {
                                if (Login.loginActivity.checkUpdateApp()) {
                                    Login.loginActivity.runOnUiThread(new LoginRedirectTask(this, 0));
                                    return false;
                                } else {
                                    dismissLoginDialog();
                                }
                            }
                        } else {
                            // Without a login screen or dialogs, a stored version response of 2
                            // forces a logout.
                            if (SPreferences.getAPIVersionResponse(context) == 2) {
                                DPreferences.setIsLogout(context, true);
                                DPreferences.setIsSessionExpired(context, true);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.melretia.vhlite.manager.StopLoginAction"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vhlite.VH.Stop.Action"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vhlite.VH.DataUpload.Stop.Action"));

                                try {
                                    // Local broadcasts are delivered later on the main thread, so
                                    // this one-second pause gives the stop receivers a chance to
                                    // run before the update and vibrate actions are sent.
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vhlite.AppUpdate.Action"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vhlite.VH.VibrateSound.Action"));

                                if (HomeActivity.instance != null) {
                                    try {
                                        Intent loginActivityIntent = new Intent(context, Login.class);
                                        // NEW_TASK is needed to start an activity from a
                                        // non-activity context, and CLEAR_TASK removes the
                                        // existing activities so the login screen starts fresh.
                                        loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(loginActivityIntent);
                                        if (!HomeActivity.instance.isFinishing()) {
                                            HomeActivity.instance.finish();
                                        }
                                    } catch (Exception e) {
                                        MyBugfender.Log.e("WellingtonIdentifierManager", e);
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e("WellingtonIdentifierManager", e);
            }

            // Reached for a non-200 status, a parse exception, or an outcome the check at 517
            // rejected.
            if (showDialogs) {
                dismissDialogs();
                Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileWellingtonIdentifierFileDownload", "Issue occur while wellington identifier file download."), true);
            }
            return false;
        }

        public void dismissLoginDialog() {
            if (Login.loginActivity != null && showDialogs && !Login.loginActivity.isFinishing()) {
                // Posts a LoginRedirectTask with action 1 to the UI thread, only while dialogs are
                // on and the login activity is alive.
                Login.loginActivity.runOnUiThread(new LoginRedirectTask(this, 1));
            }
        }

        public synchronized boolean downloadFile(final String fileUrl, final String filePath, final ProgressStatus progressStatus) {

            // A download is never started after destroy or once the stop preference is set; false
            // is returned instead.
            boolean isLoggedOut = stopped || DPreferences.getIsStop(context);
            if (!isLoggedOut) {

                // Returns the callback's own result, and progress text goes through
                // progressStatus.
                if (apiCallback.downloadFileFromUrl(fileUrl, filePath, progressStatus)) {
                    return true;
                }
            }
            return false;
        }
    }

    public interface WellingtonIdentifierManagerIntentParamKey {
    }
}
