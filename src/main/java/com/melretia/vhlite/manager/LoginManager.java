/*
 * Each instance performs one login. The constructor binds the application context and queues login
 * on the instance's own single-thread executor, so creating the object starts the work. login
 * drives the inherited service lifecycle by hand, calling onCreate before the work and onDestroy
 * after it, and copies its inputs from the intent into inherited fields. A success leads into
 * downloadWhiteList and then a new WellingtonIdentifierManager. stop sets the inherited stopped
 * flag, interrupts the executor and destroys that manager, and every dialog change goes through
 * runOnLogin to the Login screen's UI thread.
 */
package com.melretia.vhlite.manager;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.Common;
import com.melretia.vhlite.common.AppInfoUtils;
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl;
import com.melretia.vhlite.services.VHDataUploadService;
import com.melretia.vhlite.ui.Login;
import com.torneren.thirdpartysdk.sellavia.SellaviaUtils;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Does the login that "com.melretia.vhlite.manager.LoginAction" asks for (and the re-logins of
 * appVersionChangeAction and vhlite.auto.Login.Action) on a worker thread, through the login
 * request and response handling of VHDataUploadService, with the Login screen's progress dialog
 * (DialogRunnable) when the intent asks for it. After a successful login it stores the user's
 * whitelist and beacon keys when the intent asks for them, then hands on to
 * WellingtonIdentifierManager (version check and identifier file), which opens Home.
 */
public class LoginManager extends VHDataUploadService {
    private static final String TAG = "LoginManager";
    public final Intent loginIntent;
    /**
     * One worker thread per manager; the constructor queues its single task, and stop interrupts
     * it with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Null until a login succeeds, so a stop before then has no identifier download to end.
     */
    public WellingtonIdentifierManager identifierManager;

    public LoginManager(Context context, Intent loginIntent) {
        // The login helpers of VHDataUploadService run with the application as their context.
        attachBaseContext(context.getApplicationContext());
        this.loginIntent = loginIntent;
        // Queued from the constructor, so loginIntent must already be assigned, as it is on the
        // line above.
        executor.execute(this::login);
    }

    /**
     * Returns true when the server accepted the login.
     */
    public boolean login() {
        // Prepares what the inherited login helpers need; the finally block's onDestroy pairs with
        // it on every path, including the early return true.
        onCreate();
        try {
            userName = loginIntent.getStringExtra("extra_UserName");
            password = loginIntent.getStringExtra("extra_Password");
            prefixIndex = loginIntent.getIntExtra("extra_Prefix_Index", 0);
            // This flag gates every dialog and message below; with false, as the auto-login intent
            // sets it, the login runs without any UI.
            showProgressDialog = loginIntent.getBooleanExtra("extra_ShowProgressDialog_Enable", false);
            // Action 1 shows the dialog; runOnLogin drops the task when the flag is off or the
            // Login screen is gone.
            runOnLogin(new DialogRunnable(this, 1));

            HttpModel response = requestLogin();
            // Only a 200 is parsed. handleLoginResponse must also accept it, and no stop may have
            // come in meanwhile; otherwise control falls through to return false.
            if (response.getStatusCode() == 200) {
                if (handleLoginResponse(response) && !stopped) {
                    DPreferences.setIsUnauthorizedLoginRequired(this, false);
                    DPreferences.setAppVersion(this, AppInfoUtils.getAppVersionCode(this));
                    if (loginIntent.getBooleanExtra("extra_WhiteList_Enable", false)) {
                        // Runs before the dialog closes, so on the dialog path the user waits for
                        // both; its failures are logged inside it and never fail the login.
                        downloadWhiteList();
                    }
                    runOnLogin(new DialogRunnable(this, 0));
                    // Passes the same dialog flag on, so a silent login also leads to a silent
                    // identifier download.
                    identifierManager = new WellingtonIdentifierManager(getApplicationContext(), showProgressDialog);
                    return true;
                }
            } else {
                // A 401 clears the server name, flags logout and stop, and broadcasts
                // UserInvalidAction; ManagerActionReceiver answers that by stopping logins and
                // sending Home back to Login. Any other status, including 0 when no answer came,
                // skips this.
                if (response.getStatusCode() == 401) {
                    MyBugfender.Log.d(TAG, "User Not Valid");
                    DPreferences.setServerName(this, "");
                    DPreferences.setIsLogout(this, true);
                    DPreferences.setIsStop(this, true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.melretia.vhlite.manager.UserInvalidAction"));
                }
                // Only the dialog path tells the user: a 401 gets the wrong-credentials text, and
                // any other status gets the connectivity text.
                if (showProgressDialog) {
                    runOnLogin(new DialogRunnable(this, 0));
                    Common.showMessageOnUi(Login.loginActivity, response.getStatusCode() == 401
                            ? language.get("CorrectUserNamePassword", "Username and password does not exist")
                            : language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), false);
                }
            }
        } catch (Exception e) {
            // Any exception, for example a malformed response, ends here, and the method returns
            // false after onDestroy.
            MyBugfender.Log.e(TAG, e);
            if (showProgressDialog) {
                runOnLogin(new DialogRunnable(this, 0));
                Common.showMessageOnUi(Login.loginActivity, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), false);
            }
        } finally {
            onDestroy();
        }
        return false;
    }

    /**
     * Stores the user's whitelist as WhiteListDevice rows (a device already there keeps its
     * LastRecordEventTime; one no longer listed goes) and the beacon keys, which the running scanner
     * then loads. A failed call leaves the stored whitelist and keys as they were.
     */
    public void downloadWhiteList() {
        try {
            // Uses the same server prefix index as the login did.
            String baseURL = Config.getBaseURL(this, prefixIndex);
            HashMap<String, Object> params = new HashMap<>();
            params.put("bdToken", DPreferences.getBdToken(this));
            HttpModel response = new VHApiCallbackImpl(baseURL, this).fetchWhiteList(baseURL, params);
            // The body is parsed before the status is checked, so a non-JSON error body throws and
            // is only logged.
            JSONObject body = new JSONObject(response.getResponse());
            if (response.getStatusCode() != 200 || !body.optBoolean("success")) {
                MyBugfender.Log.d(TAG, "WhiteList not downloaded: " + response.getStatusCode());
                return;
            }
            JSONArray devices = body.getJSONArray("WhiteListDevices");
            String encryptionKeys = body.getJSONArray("EncryptionKeys").toString();
            List<SqLiteWhiteListDeviceModel> rows = new ArrayList<>();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                SqLiteWhiteListDeviceModel row = new SqLiteWhiteListDeviceModel();
                // getLong throws when a device has no SmartDeviceId, which stops the whole update
                // before anything is saved; the other columns fall back to 0 or an empty string
                // through opt.
                row.setId(device.getLong(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID));
                row.setSmartDeviceTypeId(device.optInt(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID));
                row.setSerialNumber(device.optString(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER));
                row.setMacAddress(device.optString(SQLiteHelper.WHITELIST_DEVICES_COLUMN_MAC_ADDRESS));
                row.setAccessToken(device.optString(SQLiteHelper.WHITELIST_DEVICES_COLUMN_ACCESSTOKEN));
                row.setDefaultPassword(device.optString(SQLiteHelper.WHITELIST_DEVICES_COLUMN_DEFAULT_PASSWORD));
                rows.add(row);
            }
            // Maps the stored rows by id; each received row removes its match, so whatever is left
            // afterwards gets deleted. Example: stored {1,2} and received {2,3}: row 2 keeps its
            // LastRecordEventTime, 3 is saved fresh, and 1 is deleted. A duplicate received id
            // finds nothing the second time and is saved without the kept time.
            Map<Long, SqLiteWhiteListDeviceModel> stored = new HashMap<>();
            for (SqLiteWhiteListDeviceModel row : new SqLiteWhiteListDeviceModel().list(this)) {
                stored.put(row.getId(), row);
            }
            for (SqLiteWhiteListDeviceModel row : rows) {
                SqLiteWhiteListDeviceModel old = stored.remove(row.getId());
                if (old != null) {
                    row.setLastRecordEventTime(old.getLastRecordEventTime());
                }
                row.save(this);
            }
            for (SqLiteWhiteListDeviceModel gone : stored.values()) {
                gone.delete(this);
            }
            // The keys are written after the row loops, so an exception while saving rows leaves
            // the old keys in place.
            DPreferences.setVHLiteEncryptionKey(this, encryptionKeys);
            SellaviaUtils.initReset();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Stops a login in progress and the identifier download it handed on to.
     */
    public void stop() {
        // The login checks this after handleLoginResponse, so a stop that arrives after the
        // network call still prevents the follow-up steps.
        stopped = true;
        executor.shutdownNow();
        if (identifierManager != null) {
            identifierManager.destroy();
        }
    }

    private void runOnLogin(Runnable runnable) {
        // Read once into a local, so the check and the post use the same instance.
        Login login = Login.loginActivity;
        // When the flag is off or the screen is gone, the runnable is dropped, not queued for
        // later.
        if (showProgressDialog && login != null && !login.isFinishing()) {
            login.runOnUiThread(runnable);
        }
    }
}
