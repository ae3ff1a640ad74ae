/*
 * Runs as a background IntentService that, for each start intent, can log in and then push locally
 * stored device data, commission records and device pings to a server, one record at a time.
 * onHandleIntent runs a fixed sequence of stages. Each stage is enabled by a boolean extra, and
 * shouldStop is checked between stages. Each data stage shares an index, a list and a
 * current-record field between an upload method and its handler: the upload sends the row at the
 * index, and the handler reads the HttpModel, writes a history row, removes or marks the local row
 * and returns whether the index may advance. Each ping stage writes every ping to a temporary JSON
 * file, uploads it and deletes the handled rows afterwards. A partial wake lock is held per intent
 * until onDestroy, and progress text goes to a dialog on the login activity when the intent asks
 * for one.
 */
package com.melretia.vhlite.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.Common;
import com.melretia.vhlite.common.AppInfoUtils;
import com.melretia.vhlite.common.MessageList;
import com.melretia.vhlite.model.DataPingResponse;
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl;
import com.melretia.vhlite.ui.Login;
import com.melretia.vhlite.utils.LiveDataBus;
import com.melretia.vhlite.utils.MaterialProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torneren.location.GetLocationUtils;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecDevicePingModel;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecModel;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaDevicePingModel;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaModel;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonDevicePingModel;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.FileUtils;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.date.DateUtils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.model.ServerInfoModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteCommissionLog;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VHDataUploadService extends IntentService {

    /**
     * Credentials copied from the intent in onHandleIntent. requestLogin sends them and
     * handleLoginResponse stores them after a successful login. Both stay null when the intent
     * lacks the extras.
     */
    public String userName = null;
    public String password = null;

    /**
     * Server prefix index from the intent, default 0. requestLogin builds its base URL and a new
     * apiCallback from this value, while onHandleIntent first builds apiCallback from the stored
     * preference. When a login is requested, the later uploads in the run use the client built
     * from this field.
     */
    public int prefixIndex = 0;

    /**
     * Copied from the intent extra. showProgressMessage, dismissProgressDialog and every
     * user-facing error message check it, so when it is false the run reports only through
     * logging.
     */
    public boolean showProgressDialog = false;

    /**
     * Set false in onCreate and true in onDestroy. shouldStop combines it with the persisted stop
     * preference, so either source ends the run at the next check between stages or at the start
     * of a data handler.
     */
    public boolean stopped = false;

    /**
     * Read once in onCreate and passed to every device data and ping upload as the gateway
     * address.
     */
    public String wifiMacAddress = null;

    /**
     * Created in onCreate without reference counting. Each intent acquires it, and the single
     * release in onDestroy frees it however many acquires came before.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Shared network client. It is rebuilt at the start of each intent and again in requestLogin,
     * and the data and ping uploads use whichever instance was set last. uploadCommissionLog
     * builds its own client instead.
     */
    public VHApiCallbackImpl apiCallback = null;

    public VHCommonApi commonApi = null;

    /**
     * Parses DataPingResponse bodies in the three data handlers and in the three ping stages.
     */
    public final Gson gson = new Gson();

    /**
     * Localized text source. Every lookup passes a key together with an English fallback text.
     */
    public Language language = null;

    /**
     * Created, updated and dismissed only inside runOnUiThread blocks, never directly on the
     * worker thread.
     */
    public MaterialProgressDialog progressDialog = null;

    public VHDataUploadService() {
        // The name passed to the superclass labels the worker thread. With redelivery off, an
        // intent that was being handled when the process died is not delivered again, so an
        // interrupted run does not resume by itself.
        super(VHDataUploadService.class.getName());
        setIntentRedelivery(false);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Resets only the in-memory stop flag. The persisted stop preference is left as it is and
        // can still end runs through shouldStop.
        this.stopped = false;

        MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VHDataUploadService onCreate!", Log.VERBOSE);

        // A partial wake lock keeps the CPU running while the screen is off. Without the
        // non-reference-counted setting on the next line, every per-intent acquire would need its
        // own release.
        this.wakeLock = ((PowerManager) this.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VHDataUploadService:WakeLock");
        this.wakeLock.setReferenceCounted(false);

        this.language = Language.getInstance();

        this.wifiMacAddress = Utils.getWIFIMacAddress(this);
        // Converting the address is only a check. A failure is logged and creation continues with
        // the address as read.
        try {
            Utils.hexToBytes(this.wifiMacAddress);
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
        }

        // A missing package entry is logged and does not stop creation.
        try {
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), "Version name not found", e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VHDataUploadService onDestroy!", Log.DEBUG);
        // Releasing the wake lock may throw. The catch keeps onDestroy running through
        // to set stopped and dismiss the dialog.
        try {
            if (this.wakeLock != null) {
                this.wakeLock.release();
                MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VHDataUploadService wakeLock.release()!", Log.DEBUG);
            }
        } catch (Throwable th) {

        }

        // Set after the release, so a stage still running on the worker thread sees shouldStop
        // return true at its next check and ends the run.
        this.stopped = true;

        // Has an effect only when the current run asked for a dialog, because
        // dismissProgressDialog checks showProgressDialog.
        this.dismissProgressDialog();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The steps are fixed: optional
     * login, then Wellington, Sellavia, Brivotec and commission data, then Wellington, Sellavia and Brivotec
     * pings. Each stage is enabled by its own boolean extra. A stop check between stages lets a
     * logout or stop request end the run early. A failed data stage ends the run. Ping stages
     * swallow their own exceptions and let the run continue.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VHDataUploadService Started!", Log.VERBOSE);

        try {
            // Built from the stored prefix index. requestLogin replaces this client when the
            // intent asks for a login.
            apiCallback = new VHApiCallbackImpl(Config.getBaseURL(this, DPreferences.getPrefix_Index(this)));
            this.commonApi = new VHCommonApi();

            // Acquired before any network work. This method never releases it; the release happens
            // only in onDestroy.
            if (this.wakeLock != null) {
                this.wakeLock.acquire();
                MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VHDataUploadService wakeLock.acquire!", Log.DEBUG);
            }
            // A null intent skips every stage and goes straight to the stopSelf call at the end of
            // the method.
            if (intent != null) {
                // The dialog opens only when this extra is true. Every later show, update and
                // dismiss checks the same flag.
                this.showProgressDialog = intent.getBooleanExtra("extra_ShowProgressDialog_Enable", false);
                if (this.showProgressDialog) {
                    this.showProgressDialog();
                }

                // Absent extras give null strings and prefix index 0. Any exception here is
                // printed, and the run continues with whatever was already assigned.
                try {
                    this.userName = intent.getStringExtra("extra_UserName");
                    this.password = intent.getStringExtra("extra_Password");
                    this.prefixIndex = intent.getIntExtra("extra_Prefix_Index", 0);

                    HarborCredentials harborCredentials = new HarborCredentials(this.userName, this.password, this.prefixIndex);

                    MessageList messageList = Common.messages;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Login outcomes: a 200 status with success true in the body continues the run. A
                // 200 status whose body fails handleLoginResponse ends the run. Any other status
                // ends the run, and 401 also marks the user invalid.
                if (intent.getBooleanExtra("extra_Login_Enable", false)) {
                    HttpModel loginResponse = this.requestLogin();
                    // A 200 status only means the request completed. handleLoginResponse still has
                    // to find success true in the body, and it returns false on an empty body, a
                    // missing key or a parse error.
                    if (loginResponse.getStatusCode() == 200) {
                        if (!this.handleLoginResponse(loginResponse)) {
                            // No message is shown on this path, because handleLoginResponse
                            // already showed one when the body said success false.
                            this.dismissProgressDialog();
                            this.stopSelf();
                            return;
                        }
                    } else {
                        // On 401 the stored server name is cleared and both the logout and stop
                        // preferences are set. shouldStop therefore stays true for later runs
                        // until a successful login clears the stop flag.
                        if (loginResponse.getStatusCode() == 401) {
                            MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "User Not Valid");
                            DPreferences.setServerName(VHDataUploadService.this, "");
                            DPreferences.setIsLogout(VHDataUploadService.this, true);
                            DPreferences.setIsStop(VHDataUploadService.this, true);

                            // LocalBroadcastManager delivers this action only to receivers
                            // registered in the same process.
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.melretia.vhlite.manager.UserInvalidAction"));
                        }

                        if (this.showProgressDialog) {
                            this.dismissProgressDialog();

                            // The message tells bad credentials (401) apart from every other
                            // status, which is reported as a connectivity issue.
                            if (loginResponse.getStatusCode() == 401) {
                                Common.showMessageOnUi(Login.loginActivity, language.get("CorrectUserNamePassword", "Username and password does not exist"), false);
                            } else {
                                Common.showMessageOnUi(Login.loginActivity, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), false);
                            }
                        }
                        this.stopSelf();
                        return;
                    }
                }

                // The same check runs between every two stages, so a stop set by onDestroy or by
                // the preference ends the run before the next stage starts.
                if (this.shouldStop()) {
                    this.dismissProgressDialog();
                    this.stopSelf();
                    return;
                }

                // Each data stage resets its index, reloads its list from SQLite, handles index 0,
                // then loops until the index reaches the list size. With three rows, the first
                // call handles row 0 and moves the index to 1, the loop handles rows 1 and 2 and
                // exits at 3. Any false result from the handler ends the whole run, so later
                // stages do not run.
                if (intent.getBooleanExtra("extra_UploadWellingtonData_Enable", false)) {
                    wellingtonIndex = DEFAULT_ZERO;
                    wellingtonList = new SqLiteWellingtonModel().list(this);
                    if (wellingtonList.size() > 0) {
                        HttpModel response = this.uploadWellingtonData();
                        // The handler also returns false when a stop was requested, so a stop in
                        // the middle of a stage ends up here and shows the upload error when a
                        // dialog is active.
                        if (this.handleWellingtonUploadResponse(response)) {
                            wellingtonIndex = wellingtonIndex + 1;
                        } else {
                            if (this.showProgressDialog) {
                                this.dismissProgressDialog();
                                Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileUploadWellingtonDeviceData", "Issue occur while upload Wellington device data"), false);
                            }
                            this.stopSelf();
                            return;
                        }

                        // The list is loaded once per stage. Handled rows are deleted from SQLite
                        // but stay in this in-memory list, so the index alone tracks progress and
                        // the size never shrinks during the loop.
                        while (wellingtonIndex < wellingtonList.size() && wellingtonList.size() > 0) {
                            response = this.uploadWellingtonData();
                            if (this.handleWellingtonUploadResponse(response)) {
                                wellingtonIndex = wellingtonIndex + 1;
                            } else {
                                if (this.showProgressDialog) {
                                    this.dismissProgressDialog();
                                    Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileUploadWellingtonDeviceData", "Issue occur while upload Wellington device data"), false);
                                }
                                this.stopSelf();
                                return;
                            }
                        }
                    }
                }
                if (this.shouldStop()) {
                    this.dismissProgressDialog();
                    this.stopSelf();
                    return;
                }
                // Same structure as the Wellington stage, using sellaviaIndex, sellaviaList,
                // uploadSellaviaData and handleSellaviaUploadResponse.
                if (intent.getBooleanExtra("extra_UploadSellaviaData_Enable", false)) {
                    sellaviaIndex = DEFAULT_ZERO;
                    sellaviaList = new SqLiteSellaviaModel().list(this);
                    if (sellaviaList.size() > 0) {
                        HttpModel response = this.uploadSellaviaData();
                        if (this.handleSellaviaUploadResponse(response)) {
                            sellaviaIndex = sellaviaIndex + 1;
                        } else {
                            if (this.showProgressDialog) {
                                this.dismissProgressDialog();
                                Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileUploadSellaviaBeaconDeviceData", "Issue occur while upload SellaviaBeacon device data"), false);
                            }
                            this.stopSelf();
                            return;
                        }

                        while (sellaviaIndex < sellaviaList.size() && sellaviaList.size() > 0) {
                            response = this.uploadSellaviaData();
                            if (this.handleSellaviaUploadResponse(response)) {
                                sellaviaIndex = sellaviaIndex + 1;
                            } else {
                                if (this.showProgressDialog) {
                                    this.dismissProgressDialog();
                                    Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileUploadSellaviaBeaconDeviceData", "Issue occur while upload SellaviaBeacon device data"), false);
                                }
                                this.stopSelf();
                                return;
                            }
                        }
                    }
                }
                if (this.shouldStop()) {
                    this.dismissProgressDialog();
                    this.stopSelf();
                    return;
                }
                // Same structure again, using brivotecIndex, brivotecList, uploadBrivotecData and
                // handleBrivotecUploadResponse.
                if (intent.getBooleanExtra("extra_UploadBrivotecData_Enable", false)) {
                    brivotecIndex = DEFAULT_ZERO;
                    brivotecList = new SqLiteBrivotecModel().list(this);
                    if (brivotecList.size() > 0) {
                        HttpModel response = this.uploadBrivotecData();
                        if (this.handleBrivotecUploadResponse(response)) {
                            brivotecIndex = brivotecIndex + 1;
                        } else {
                            if (this.showProgressDialog) {
                                this.dismissProgressDialog();
                                Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileUploadBrivotecDeviceData", "Issue occur while upload Brivotec device data"), false);
                            }
                            this.stopSelf();
                            return;
                        }

                        while (brivotecIndex < brivotecList.size() && brivotecList.size() > 0) {
                            response = this.uploadBrivotecData();
                            if (this.handleBrivotecUploadResponse(response)) {
                                brivotecIndex = brivotecIndex + 1;
                            } else {
                                if (this.showProgressDialog) {
                                    this.dismissProgressDialog();
                                    Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileUploadBrivotecDeviceData", "Issue occur while upload Brivotec device data"), false);
                                }
                                this.stopSelf();
                                return;
                            }
                        }
                    }
                }
                if (this.shouldStop()) {
                    this.dismissProgressDialog();
                    this.stopSelf();
                    return;
                }

                // Only commission rows with isUploaded = 0 are fetched, starting at offset 0. A
                // successful row is marked uploaded rather than deleted, so this query skips it on
                // later runs.
                if (intent.getBooleanExtra("extra_UploadCommissionLog_Enable", false)) {
                    commissionIndex = DEFAULT_ZERO;
                    commissionList = new SqLiteCommissionLog().list(this, DEFAULT_ZERO, "isUploaded = 0", new String[0]);
                    if (commissionList.size() > 0) {
                        HttpModel response = null;
                        // uploadCommissionLog returns null when there is no row at the index. A
                        // null first response skips the rest of this stage without an error
                        // message.
                        response = this.uploadCommissionLog();
                        if(response != null)
                        {
                            if (this.handleCommissionUploadResponse(response)) {
                                commissionIndex = commissionIndex + 1;
                            } else {
                                if (this.showProgressDialog) {
                                    this.dismissProgressDialog();
                                    Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileUploadCommissionLogDeviceData", "Issue occur while upload CommissionLog device data"), false);
                                }
                                this.stopSelf();
                                return;
                            }

                            // Inside the loop the index is always below the size, so a request is
                            // built. handleCommissionUploadResponse returns false for a null
                            // response, which would end the run with the commission error.
                            while (commissionIndex < commissionList.size() && commissionList.size() > 0) {
                                response = this.uploadCommissionLog();
                                if (this.handleCommissionUploadResponse(response)) {
                                    commissionIndex = commissionIndex + 1;
                                } else {
                                    if (this.showProgressDialog) {
                                        this.dismissProgressDialog();
                                        Common.showMessageOnUi(Login.loginActivity, language.get("IssueOccurWhileUploadCommissionLogDeviceData", "Issue occur while upload CommissionLog device data"), false);
                                    }
                                    this.stopSelf();
                                    return;
                                }
                            }
                        }
                    }
                }
                if (this.shouldStop()) {
                    this.dismissProgressDialog();
                    this.stopSelf();
                    return;
                }

                // Ping stages differ from data stages. Each row is uploaded as its own file, a
                // failed row stays in SQLite for a later run, and exceptions are caught here, so a
                // failing ping stage does not stop the stages after it.
                if (intent.getBooleanExtra("extra_UploadWellingtonPingData_Enable", false)) {
                    try {
                        // Rows to drop are collected in responseList and deleted from SQLite only
                        // after every row has been tried.
                        List<SqLiteWellingtonDevicePingModel> pingList = new SqLiteWellingtonDevicePingModel().list(this);
                        List<SqLiteWellingtonDevicePingModel> responseList = new ArrayList<>();
                        if (pingList != null && !pingList.isEmpty()) {
                            // an exception here aborts the whole ping upload
                            for (SqLiteWellingtonDevicePingModel devicePingModel : pingList) {
                                // An empty path means the JSON file could not be written. That row
                                // is skipped, nothing is uploaded, and the row stays in SQLite.
                                String path = this.writeWellingtonPingFile(devicePingModel);
                                if (!TextUtils.isEmpty(path)) {
                                    // Taken just before the upload and stored as the upload start
                                    // time in the ping history row.
                                    long startTime = System.currentTimeMillis();
                                    HttpModel response = this.uploadWellingtonPing(devicePingModel.getDeviceSerialNumber(), path);
                                    // On 200 the temporary file is removed before the body is
                                    // parsed. On any other status the file is removed too, but the
                                    // row is kept for a later run.
                                    if (response.getStatusCode() == 200) {
                                        try {
                                            FileUtils.deleteFile(new File(path), "Deleting Wellington Ping JSON File : " + devicePingModel.getDeviceSerialNumber());

                                            if (!TextUtils.isEmpty(response.getResponse())) {
                                                // An empty body on a 200 status leaves the row in
                                                // SQLite, so it is sent again on the next run.
                                                DataPingResponse res = this.gson.fromJson(response.getResponse(), new TypeToken<DataPingResponse>() {
                                                }.getType());
                                                if (res != null) {
                                                    if (res.isSuccess()) {
                                                        // A history row is written only when the server asks
                                                        // for one. The row is queued for deletion either way
                                                        // once the server reports success.
                                                        if (res.shouldSaveHistory()) {
                                                            this.saveWellingtonPingHistory(devicePingModel, startTime, res);
                                                        }
                                                        responseList.add(devicePingModel);
                                                        MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "Wellington Ping Uploaded Data ID : " + devicePingModel.getId() + " DeviceSerial : " + devicePingModel.getDeviceSerialNumber(), Log.DEBUG);
                                                    } else {
                                                        if (!TextUtils.isEmpty(res.getMessage())) {
                                                            String msg = res.getMessage();

                                                            // Besides success, only these two exact server
                                                            // messages also drop the row, so such rows are not
                                                            // sent again. Any other failure message keeps the
                                                            // row.
                                                            if ("Smart Device not found.".equals(msg) || "Invalid Data File.".equals(msg)) {
                                                                responseList.add(devicePingModel);

                                                                MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "Wellington Ping Uploaded Data ID : " + devicePingModel.getId() + " DeviceSerial : " + devicePingModel.getDeviceSerialNumber() + " Message : " + msg, Log.DEBUG);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "Response.isSuccess Fail : " + devicePingModel.getDeviceSerialNumber(), Log.DEBUG);

                                        FileUtils.deleteFile(new File(path), "Deleting Wellington Ping JSON File : " + devicePingModel.getDeviceSerialNumber());
                                    }
                                }
                            }

                            // Reached only if the loop finished. An exception inside the loop
                            // jumps to the outer catch, and none of the collected rows are
                            // deleted.
                            if (!responseList.isEmpty()) {
                                for (SqLiteWellingtonDevicePingModel deviceModel : responseList) {
                                    deviceModel.delete(this);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), "Could Not UploadWellingtonPingData", ex);
                    }
                }

                if (this.shouldStop()) {
                    this.dismissProgressDialog();
                    this.stopSelf();
                    return;
                }

                // Same steps as the Wellington ping stage, but the device is identified by its MAC
                // address, and a non-200 status deletes the file without a log entry.
                if (intent.getBooleanExtra("extra_UploadSellaviaPingData_Enable", false)) {
                    try {
                        List<SqLiteSellaviaDevicePingModel> pingList = new SqLiteSellaviaDevicePingModel().list(this);
                        List<SqLiteSellaviaDevicePingModel> responseList = new ArrayList<>();
                        if (pingList != null && !pingList.isEmpty()) {
                            for (SqLiteSellaviaDevicePingModel deviceModel : pingList) {
                                // The file name uses a different prefix from the Wellington pings,
                                // but it is written under the same storage path.
                                String path = this.writeSellaviaPingFile(deviceModel);
                                if (!TextUtils.isEmpty(path)) {
                                    long startTime = System.currentTimeMillis();
                                    HttpModel response = this.uploadSellaviaPing(deviceModel.getDeviceMacAddress(), path);
                                    if (response.getStatusCode() == 200) {
                                        try {
                                            FileUtils.deleteFile(new File(path), "Deleting SellaviaBeacon Ping JSON File : " + deviceModel.getDeviceMacAddress());

                                            if (!TextUtils.isEmpty(response.getResponse())) {
                                                DataPingResponse res = this.gson.fromJson(response.getResponse(), new TypeToken<DataPingResponse>() {
                                                }.getType());
                                                if (res != null) {
                                                    if (res.isSuccess()) {
                                                        if (res.shouldSaveHistory()) {
                                                            this.saveSellaviaPingHistory(deviceModel, startTime, res);
                                                        }
                                                        // Same outcome rule as the Wellington pings:
                                                        // success, or one of the two exact messages, queues
                                                        // the row for deletion.
                                                        responseList.add(deviceModel);
                                                        MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "SellaviaBeacon Ping Uploaded : " + deviceModel.getDeviceMacAddress(), Log.DEBUG);
                                                    } else {
                                                        if (!TextUtils.isEmpty(res.getMessage())) {
                                                            String msg = res.getMessage();

                                                            if ("Smart Device not found.".equals(msg) || "Invalid Data File.".equals(msg)) {
                                                                MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "Uploaded SellaviaBeacon Ping Data ID : " + deviceModel.getId() + " MacAddress : " + deviceModel.getDeviceMacAddress() + " Message : " + msg, Log.DEBUG);

                                                                responseList.add(deviceModel);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        FileUtils.deleteFile(new File(path), "Deleting SellaviaBeacon Ping JSON File : " + deviceModel.getDeviceMacAddress());
                                    }
                                }
                            }

                            // As in the previous stage, the queued rows are deleted only when the
                            // loop completes without throwing.
                            if (!responseList.isEmpty()) {
                                for (SqLiteSellaviaDevicePingModel deviceModel : responseList) {
                                    deviceModel.delete(this);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), "Could Not UploadSellaviaPingData", ex);
                    }
                }

                if (this.shouldStop()) {
                    this.dismissProgressDialog();
                    this.stopSelf();
                    return;
                }
                // Same steps as the other ping stages, except that on 200 the temporary file is
                // deleted only when the body is non-empty. A 200 with an empty body leaves both
                // the file and the row in place.
                if (intent.getBooleanExtra("extra_UploadBrivotecPingData_Enable", false)) {
                    try {
                        List<SqLiteBrivotecDevicePingModel> pingList = new SqLiteBrivotecDevicePingModel().list(this);
                        List<SqLiteBrivotecDevicePingModel> responseList = new ArrayList<>();
                        if (pingList != null && !pingList.isEmpty()) {
                            for (SqLiteBrivotecDevicePingModel deviceModel : pingList) {
                                // Uses the CDPingData_ file prefix and the Brivotec JSON layout,
                                // keyed by MAC address.
                                String path = this.writeBrivotecPingFile(deviceModel);
                                if (!TextUtils.isEmpty(path)) {
                                    long startTime = System.currentTimeMillis();
                                    HttpModel response = this.uploadBrivotecPing(deviceModel.getDeviceMacAddress(), path);
                                    if (response.getStatusCode() == 200) {
                                        try {
                                            if (!TextUtils.isEmpty(response.getResponse())) {
                                                FileUtils.deleteFile(new File(path), "Deleting Brivotec Ping JSON File : " + deviceModel.getDeviceMacAddress());
                                                DataPingResponse res = this.gson.fromJson(response.getResponse(), new TypeToken<DataPingResponse>() {
                                                }.getType());
                                                if (res != null) {
                                                    if (res.isSuccess()) {
                                                        if (res.shouldSaveHistory()) {
                                                            this.saveBrivotecPingHistory(deviceModel, startTime, res);
                                                        }
                                                        // A successful Brivotec ping may write a history
                                                        // row, but saveBrivotecPingHistory never posts a
                                                        // ghost-cooler association.
                                                        responseList.add(deviceModel);
                                                        MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "Brivotec Ping Uploaded : " + deviceModel.getDeviceMacAddress(), Log.DEBUG);
                                                    } else {
                                                        if (!TextUtils.isEmpty(res.getMessage())) {
                                                            String msg = res.getMessage();

                                                            if ("Smart Device not found.".equals(msg) || "Invalid Data File.".equals(msg)) {
                                                                MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "Uploaded Brivotec Ping Data ID : " + deviceModel.getId() + " MacAddress : " + deviceModel.getDeviceMacAddress() + " Message : " + msg, Log.DEBUG);

                                                                responseList.add(deviceModel);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        FileUtils.deleteFile(new File(path), "Deleting Brivotec Ping JSON File : " + deviceModel.getDeviceMacAddress());
                                    }
                                }
                            }

                            // Queued rows are removed only after the loop has finished without an
                            // exception.
                            if (!responseList.isEmpty()) {
                                for (SqLiteBrivotecDevicePingModel deviceModel : responseList) {
                                    deviceModel.delete(this);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), "Could Not UploadBrivotecPingData", ex);
                    }
                }

                // The final check ends the run before the trailing stopSelf. Both paths lead to
                // the same result.
                if (this.shouldStop()) {
                    this.dismissProgressDialog();
                    this.stopSelf();
                    return;
                }
            }
        } catch (Exception ex) {
            // Catches anything not handled inside a stage, including exceptions thrown by the
            // login or data stages, and reports it as a connectivity issue when a dialog is
            // active.
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);

            if (this.showProgressDialog) {
                this.dismissProgressDialog();
                Common.showMessageOnUi(Login.loginActivity, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), false);
            }
        }

        // Reached after the last stage, after the outer catch, or for a null intent. onDestroy
        // then releases the wake lock and sets stopped.
        this.stopSelf();
    }

    /**
     * True once onDestroy has run on this instance or while the persisted stop preference is set.
     * The preference is read on every call, so a change made while a run is in progress takes
     * effect at the next check.
     */
    public final boolean shouldStop() {
        return stopped || DPreferences.getIsStop(this);
    }

    /**
     * Returns true only when the body parses as JSON and has success true. An empty body, a
     * missing success key, success false or any exception returns false. On success the stop
     * preference is cleared first, then the session fields are stored. Optional keys keep defaults
     * when absent: userId 0, an empty bdToken, and empty third-party device and client codes.
     * isLimitLocation is written only when the key is present.
     */
    public final synchronized boolean handleLoginResponse(HttpModel responseV2) {
        boolean isSuccess;
        AppInfoUtils.getAppVersionCode(this);
        try {
            if (!TextUtils.isEmpty(responseV2.getResponse())) {
                JSONObject jObject = new JSONObject(responseV2.getResponse());
                if (jObject.has("success")) {
                    isSuccess = jObject.optBoolean("success");
                    if (isSuccess) {
                        HarborCredentials harborCredentials = new HarborCredentials(this.userName, this.password, this.prefixIndex);

                        MessageList messageList = Common.messages;

                        // Cleared before anything else. Otherwise a stop left by an earlier 401
                        // would make the shouldStop check right after login end this run.
                        DPreferences.setIsStop(this, false);
                        boolean hasConfigurationModule = false;
                        int userId = 0;
                        String bdToken = "";
                        if (jObject.has("HasConfigurationModule")) {
                            hasConfigurationModule = jObject.optBoolean("HasConfigurationModule");
                        }
                        if (jObject.has("userId")) {
                            userId = jObject.optInt("userId");
                        }
                        if (jObject.has("bdToken")) {
                            bdToken = jObject.optString("bdToken");
                        }

                        // userId and bdToken are always written, so a login whose response lacks
                        // them overwrites earlier values with 0 and an empty string.
                        DPreferences.setUserId(this, userId);

                        // Records that a login succeeded, for code that reads the last-login
                        // preference.
                        DPreferences.setLastLogin(this);
                        DPreferences.setBdToken(this, bdToken);

                        if (jObject.has("isLimitLocation")) {
                            boolean isLimitLocation = jObject.optBoolean("isLimitLocation");

                            DPreferences.setIsLimitLocation(this, isLimitLocation);
                        }
                        try {
                            // The has() guards store empty strings when the server omits these
                            // keys. A failure here is printed and does not fail the login.
                            String thirdPartyDeviceCode = jObject.has("ThirdPartyDeviceCode") ? jObject.optString("ThirdPartyDeviceCode", "") : "";
                            DPreferences.setThirdPartyDeviceCode(this, thirdPartyDeviceCode);

                            String clientCode = jObject.has("ClientCode") ? jObject.optString("ClientCode", "") : "";
                            DPreferences.setClientCode(this, clientCode);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Empty credentials from the intent do not overwrite the stored ones, so a
                        // run started with only a prefix index keeps the saved user.
                        if (!TextUtils.isEmpty(this.userName)) {
                            DPreferences.setUserName(this, this.userName);
                        }

                        if (!TextUtils.isEmpty(this.password)) {
                            DPreferences.setPassword(this, this.password);
                        }

                        // Stored without a guard, so a login requested without the extra resets
                        // the stored prefix index to 0.
                        DPreferences.setPrefix_Index(this, this.prefixIndex);

                        // Takes the first offline server entry whose id equals prefixIndex and
                        // stores its name and URL. If no entry matches or the list is null, the
                        // stored server name and URL stay as they were.
                        List<ServerInfoModel> serverInfoModelList = ServerConfig.getOfflineList(this);
                        if (serverInfoModelList != null) {
                            for (ServerInfoModel serverInfoModel : serverInfoModelList) {
                                if (serverInfoModel.getId() == this.prefixIndex) {
                                    DPreferences.setServerName(this, "" + serverInfoModel.getName());
                                    DPreferences.setServerURL(this, "" + serverInfoModel.getUrl());
                                    break;
                                }
                            }
                        }
                        // Shown only when a dialog is open for this run, because
                        // showProgressMessage checks showProgressDialog.
                        this.showProgressMessage(this.language.get("LoginSuccessful", "Login Successful, Downloading other things now."));

                        return true;
                    } else {
                        // success false is reported as a connectivity issue rather than bad
                        // credentials. onHandleIntent then ends the run without a second message.
                        if (this.showProgressDialog) {
                            this.dismissProgressDialog();
                            Common.showMessageOnUi(Login.loginActivity, this.language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), false);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
        }
        return false;
    }

    /**
     * Sends the login request while holding the instance lock and returns the raw HttpModel, which
     * onHandleIntent reads by status code. Before sending, apiCallback is rebuilt from the
     * intent's prefixIndex, so this login and every later upload in the run go to that server, not
     * to the one from the stored preference.
     */
    public final HttpModel requestLogin() {
        HttpModel response = null;
        synchronized (this) {
            this.showProgressMessage(this.language.get("RequestForLogin", "Request for Login."));
            apiCallback = new VHApiCallbackImpl(Config.getBaseURL(this, prefixIndex));

            // Request fields are the credentials, the device Wi-Fi MAC as gateway address with the
            // registration flag false, the client token limit settings with a limit of 1, and an
            // AppInfo JSON string built with the current latitude and longitude text.
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("bdId", this.userName);
            parameters.put("password", this.password);
            parameters.put("gwMAC",Utils.getWIFIMacAddress(this));
            parameters.put("gwRegFlag",false);
            parameters.put("UseClientTokenLimit", true);
            parameters.put("limit", 1);

            String appInfoJson = AppInfoUtils.buildDeviceInfoJson(this, GetLocationUtils.getLatitudeText(this), GetLocationUtils.getLongitudeText(this));
            parameters.put("AppInfo", appInfoJson);

            // Computed from the same prefixIndex as the client built above, so the URL passed to
            // callLogin matches the client's own base URL.
            String baseURL = Config.getBaseURL(this, prefixIndex);
            response = apiCallback.callLogin(baseURL, parameters);
        }
        return response;
    }

    /**
     * Updates the open dialog's text from any thread by posting to the UI thread. It does nothing
     * for an empty message, when there is no login activity or it is finishing, or when the run
     * did not ask for a dialog. On the UI thread it also skips the update if the dialog is not
     * showing yet or was already dismissed.
     */
    public final synchronized void showProgressMessage(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (Login.loginActivity != null && showProgressDialog && !Login.loginActivity.isFinishing()) {
                Login.loginActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "" + msg, Log.VERBOSE);
                                progressDialog.setMessage(msg);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Called only when showProgressDialog is true. The activity is checked once before posting and
     * again on the UI thread, because it may finish in between. The dialog cannot be cancelled, so
     * it stays until dismissProgressDialog runs.
     */
    public final void showProgressDialog() {
        try {
            if (Login.loginActivity != null && !Login.loginActivity.isFinishing()) {
                Login.loginActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Login.loginActivity != null && !Login.loginActivity.isFinishing()) {
                                // Replaces any earlier dialog reference. Only the newest dialog
                                // can be updated or dismissed through the field.
                                progressDialog = Common.createProgressDialog(Login.loginActivity, language.get("PleaseWait", "Please Wait"), null);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the dismissal to the UI thread and clears the field there, so a later
     * showProgressMessage finds no dialog and does nothing. Repeated calls only dismiss once,
     * because the posted code first checks that the dialog is showing.
     */
    public final synchronized void dismissProgressDialog() {
        if (Login.loginActivity != null && showProgressDialog && !Login.loginActivity.isFinishing()) {
            Login.loginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Start value for every stage index, and the offset passed to the SQLite list queries.
     */
    public static final int DEFAULT_ZERO = 0;

    /**
     * Zero-based position of the next Wellington row to upload. Only onHandleIntent moves it,
     * after a true handler result, so a retry inside the handler resends the same row.
     */
    public int wellingtonIndex = DEFAULT_ZERO;

    /**
     * Loaded from SQLite at the start of the stage and not reloaded while it runs.
     */
    public List<SqLiteWellingtonModel> wellingtonList = new ArrayList<>();

    /**
     * Set by uploadWellingtonData and read by handleWellingtonUploadResponse. The handler acts on
     * this field, not on data in the response, so each upload call must be followed by its handler
     * call before the next upload.
     */
    public SqLiteWellingtonModel currentWellingtonModel = null;

    /**
     * Set just before each data upload and read by the three upload-history writers as the upload
     * start time. A retry overwrites it with the retry's start.
     */
    public long uploadStartTime = 0;

    /**
     * Uploads the row at wellingtonIndex and records it in currentWellingtonModel for the handler.
     * The progress text shows the zero-based index before the upload, so the first of three rows
     * reads 0/3. When the index is past the end, currentWellingtonModel keeps its previous value
     * and filePath stays null.
     */
    public final HttpModel uploadWellingtonData() {
        HttpModel response = null;
        synchronized (this) {
            this.showProgressMessage(this.language.get("RequestFor", "Request for") + " Wellington" + this.language.get("Data", "Data") + " " + this.wellingtonIndex + "/" + wellingtonList.size());
            String filePath = null;
            String deviceSerialNumber = "";
            if (wellingtonList.size() > 0 && this.wellingtonIndex < wellingtonList.size()) {
                this.currentWellingtonModel = wellingtonList.get(this.wellingtonIndex);
                deviceSerialNumber = this.currentWellingtonModel.getDeviceSerialNumber();

                this.showProgressMessage(this.language.get("Uploading", "Uploading") + " Wellington " + this.language.get("DataID", "Data ID") + " :" + this.currentWellingtonModel.getId() + " DeviceSerial : " + deviceSerialNumber);

                // The row's own JSON file is sent. The handler deletes that file later, once the
                // row is considered done.
                filePath = this.currentWellingtonModel.getJSONFilePath(getApplicationContext());
            }

            HashMap params = new HashMap<>();

            // The last-events timestamp comes from the row when it is set. Otherwise it is the
            // latest event time stored in SQLite for the same serial number. When both are empty,
            // the part is left out of the request.
            if (TextUtils.isEmpty(this.currentWellingtonModel.getLastEventsAndStatsTimestamp())) {
                String lastEventTime = Utils.getSqLiteDataLastEventTime(getApplicationContext(), null, this.currentWellingtonModel.getDeviceSerialNumber()).getLastRecordEventTime();
                if (!TextUtils.isEmpty(lastEventTime)) {
                    params.put("LastEventsAndStatsTimestamp", apiCallback.createStringPart(lastEventTime));
                }
            } else {
                params.put("LastEventsAndStatsTimestamp", apiCallback.createStringPart(this.currentWellingtonModel.getLastEventsAndStatsTimestamp()));
            }

            // Taken just before the request, so the history row's upload window spans only the
            // network call and the handling.
            uploadStartTime = System.currentTimeMillis();
            if (this.currentWellingtonModel != null) {
                // The trailing argument is 0 for rows whose unencrypted flag is 1 and 1 for every
                // other row.
                if (this.currentWellingtonModel.getIsUnEncrypted() == 1) {
                    response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD WELLINGTON DATA", this, deviceSerialNumber, apiCallback, wifiMacAddress, filePath, params, 0);
                } else {
                    response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD WELLINGTON DATA", this, deviceSerialNumber, apiCallback, wifiMacAddress, filePath, params, 1);
                }
            } else {
                // An HttpModel created with no values is returned when there is no current row.
                response = new HttpModel();
            }
        }
        return response;
    }

    /**
     * Uploads one ping file for the given device code with isPingData set to 1. The trailing
     * argument is always 0, unlike data uploads where it depends on the row. No lock is taken and
     * no shared row state is changed; the ping stage reads the response directly.
     */
    public final HttpModel uploadWellingtonPing(String smartDeviceCode, String filePath) {
        this.showProgressMessage(this.language.get("RequestFor", "Request for") + " WellingtonDevice " + this.language.get("DevicePing", "Device Ping"));

        HashMap params = new HashMap<>();
        params.put("isPingData", this.apiCallback.createStringPart("1"));

        HttpModel response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD WELLINGTON PING DATA", this, smartDeviceCode, apiCallback, wifiMacAddress, filePath, params, 0);
        return response;
    }

    /**
     * Zero-based position in commissionList. onHandleIntent moves it after a true handler result.
     */
    public int commissionIndex = DEFAULT_ZERO;

    public List<SqLiteCommissionLog> commissionList = new ArrayList<>();

    /**
     * Set by uploadCommissionLog. handleCommissionUploadResponse marks this row as uploaded and
     * saves it.
     */
    public SqLiteCommissionLog currentCommissionLog = null;

    /**
     * Sends the status of the commission row at commissionIndex as named parameters. It uses a new
     * API client built from the stored prefix index rather than the shared apiCallback. Returns
     * null when there is no row at the index. isSuccess is sent as a boolean, true only when the
     * row's integer flag is 1.
     */
    public final HttpModel uploadCommissionLog() {
        HttpModel response = null;
        synchronized (this) {
            this.showProgressMessage(this.language.get("RequestFor", "Request for") + " CommissionLog " + this.language.get("Data", "Data") + " " + this.commissionIndex + "/" + commissionList.size());
            if (commissionList.size() > 0 && this.commissionIndex < commissionList.size()) {
                this.currentCommissionLog = commissionList.get(this.commissionIndex);

                this.showProgressMessage(this.language.get("Uploading", "Uploading") + " CommissionLog " + this.language.get("DataID", "Data ID") + " :" + this.currentCommissionLog.getId() + " NonCommissionSN : " + this.currentCommissionLog.getNonCommissionSN());


                String baseURL = Config.getBaseURL(this, DPreferences.getPrefix_Index(this));

                VHApiCallbackImpl commissionApiCallback = new VHApiCallbackImpl(baseURL);
                HashMap<String, Object> parameters = new HashMap<>();

                // The token is read from preferences, where handleLoginResponse stored it after
                // the last successful login.
                parameters.put("bdToken", DPreferences.getBdToken(this));
                parameters.put("nonCommissionDeviceSerial", this.currentCommissionLog.getNonCommissionSN());
                parameters.put("commissionDeviceSerial", this.currentCommissionLog.getCommissionSN());
                parameters.put("bottlerCode", this.currentCommissionLog.getBottlerCode());
                parameters.put("changedOn", this.currentCommissionLog.getChangedOn());
                parameters.put("isSuccess", this.currentCommissionLog.getIsSuccess() == 1);

                // The same base URL is passed to the client constructor and to the call.
                response = commissionApiCallback.callSmartDeviceCommissionStatus(baseURL, parameters);
            }
        }
        return response;
    }

    /**
     * Zero-based position in sellaviaList, moved by onHandleIntent after a true handler result.
     */
    public int sellaviaIndex = DEFAULT_ZERO;

    /**
     * Loaded once at the start of the Sellavia stage.
     */
    public List<SqLiteSellaviaModel> sellaviaList = new ArrayList<>();

    /**
     * Set by uploadSellaviaData and consumed by handleSellaviaUploadResponse in the same order as
     * the Wellington pair.
     */
    public SqLiteSellaviaModel currentSellaviaModel = null;

    /**
     * Same as uploadWellingtonData, keyed by MAC address and tagged IsSellaviaData = "1".
     */
    public final HttpModel uploadSellaviaData() {
        HttpModel response = null;
        synchronized (this) {
            // The progress label uses the name of the SyosBeacon enum constant, not a localized
            // string.
            this.showProgressMessage(this.language.get("RequestFor", "Request for") + " " + SmartDeviceType.SyosBeacon.name() + " " + this.language.get("Data", "Data") + " " + this.sellaviaIndex + "/" + sellaviaList.size());
            String filePath = null;
            String deviceMacAddress = "";
            if (sellaviaList.size() > 0 && this.sellaviaIndex < sellaviaList.size()) {
                this.currentSellaviaModel = sellaviaList.get(this.sellaviaIndex);
                deviceMacAddress = this.currentSellaviaModel.getDeviceMacAddress();

                this.showProgressMessage(this.language.get("RequestFor", "Request for") + " " + SmartDeviceType.SyosBeacon.name() + " " + this.language.get("DataID", "Data ID") + " :" + this.currentSellaviaModel.getId() + " " + this.language.get("MACAddress", "MAC Address") + " : " + deviceMacAddress);

                filePath = this.currentSellaviaModel.getJSONFilePath(getApplicationContext());
            }


            HashMap params = new HashMap<>();
            // The only request part that differs from the Wellington upload. The timestamp
            // fallback below is looked up by MAC address instead of serial number.
            params.put("IsSellaviaData", apiCallback.createStringPart("1"));

            if (TextUtils.isEmpty(this.currentSellaviaModel.getLastEventsAndStatsTimestamp())) {
                String lastEventTime = Utils.getSqLiteDataLastEventTime(getApplicationContext(), null, this.currentSellaviaModel.getDeviceMacAddress()).getLastRecordEventTime();
                if (!TextUtils.isEmpty(lastEventTime)) {
                    params.put("LastEventsAndStatsTimestamp", apiCallback.createStringPart(lastEventTime));
                }
            } else {
                params.put("LastEventsAndStatsTimestamp", apiCallback.createStringPart(this.currentSellaviaModel.getLastEventsAndStatsTimestamp()));
            }

            // Overwrites the shared start time read later by saveSellaviaUploadHistory.
            uploadStartTime = System.currentTimeMillis();
            if (this.currentSellaviaModel != null) {

                // Same trailing-argument rule as the Wellington upload: 0 for rows flagged
                // unencrypted, 1 otherwise.
                if (this.currentSellaviaModel.getIsUnEncrypted() == 1) {
                    response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD SYOS DATA", this, deviceMacAddress, apiCallback, wifiMacAddress, filePath, params, 0);
                } else {
                    response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD SYOS DATA", this, deviceMacAddress, apiCallback, wifiMacAddress, filePath, params, 1);
                }
            } else {
                response = new HttpModel();
            }
        }
        return response;
    }

    /**
     * Same as uploadWellingtonPing, with the MAC address passed as the device code.
     */
    public final HttpModel uploadSellaviaPing(String smartDeviceCode, String filePath) {
        this.showProgressMessage(this.language.get("RequestFor", "Request for") + " " + SmartDeviceType.SyosBeacon.name() + " " + this.language.get("DevicePing", "Device Ping"));

        HashMap params = new HashMap<>();
        params.put("isPingData", this.apiCallback.createStringPart("1"));

        HttpModel response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD SYOS PING DATA", this, smartDeviceCode, apiCallback, wifiMacAddress, filePath, params, 0);
        return response;
    }

    /**
     * Zero-based position in brivotecList, moved by onHandleIntent after a true handler result.
     */
    public int brivotecIndex = DEFAULT_ZERO;

    /**
     * Loaded once at the start of the Brivotec stage.
     */
    public List<SqLiteBrivotecModel> brivotecList = new ArrayList<>();

    /**
     * Set by uploadBrivotecData and consumed by handleBrivotecUploadResponse.
     */
    public SqLiteBrivotecModel currentBrivotecModel = null;

    /**
     * Same as uploadWellingtonData, keyed by MAC address and tagged IsBrivotecData = "1".
     */
    public final HttpModel uploadBrivotecData() {
        HttpModel response = null;
        synchronized (this) {
            this.showProgressMessage(this.language.get("RequestFor", "Request for") + " Brivotec " + this.language.get("Data", "Data") + " " + this.brivotecIndex + "/" + brivotecList.size());
            String filePath = null;
            String deviceMacAddress = "";
            if (brivotecList.size() > 0 && this.brivotecIndex < brivotecList.size()) {
                this.currentBrivotecModel = brivotecList.get(this.brivotecIndex);
                deviceMacAddress = this.currentBrivotecModel.getDeviceMacAddress();

                this.showProgressMessage(this.language.get("Uploading", "Uploading") + " Brivotec " + this.language.get("DataID", "Data ID") + " :" + this.currentBrivotecModel.getId() + " " + this.language.get("MACAddress", "MAC Address") + " : " + deviceMacAddress);

                filePath = this.currentBrivotecModel.getJSONFilePath(getApplicationContext());
            }


            HashMap params = new HashMap<>();
            // Tags the request as Brivotec data. The other parts follow the Sellavia upload.
            params.put("IsBrivotecData", apiCallback.createStringPart("1"));

            // Same fallback order as the other data uploads: the row's own timestamp first, then
            // the last SQLite event time for this MAC address.
            if (TextUtils.isEmpty(this.currentBrivotecModel.getLastEventsAndStatsTimestamp())) {
                String lastEventTime = Utils.getSqLiteDataLastEventTime(getApplicationContext(), null, this.currentBrivotecModel.getDeviceMacAddress()).getLastRecordEventTime();
                if (!TextUtils.isEmpty(lastEventTime)) {
                    params.put("LastEventsAndStatsTimestamp", apiCallback.createStringPart(lastEventTime));
                }
            } else {
                params.put("LastEventsAndStatsTimestamp", apiCallback.createStringPart(this.currentBrivotecModel.getLastEventsAndStatsTimestamp()));
            }

            uploadStartTime = System.currentTimeMillis();
            if (this.currentBrivotecModel != null) {

                if (this.currentBrivotecModel.getIsUnEncrypted() == 1) {
                    response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD BRIVOTEC DATA", this, deviceMacAddress, apiCallback, wifiMacAddress, filePath, params, 0);
                } else {
                    response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD BRIVOTEC DATA", this, deviceMacAddress, apiCallback, wifiMacAddress, filePath, params, 1);
                }
            } else {
                response = new HttpModel();
            }
        }
        return response;
    }

    /**
     * Same as the other ping uploads, with isPingData 1 and a trailing argument of 0.
     */
    public final HttpModel uploadBrivotecPing(String smartDeviceCode, String filePath) {
        this.showProgressMessage(this.language.get("RequestFor", "Request for") + " Brivotec " + this.language.get("DevicePing", "Device Ping"));

        HashMap params = new HashMap<>();
        params.put("isPingData", this.apiCallback.createStringPart("1"));

        HttpModel response = this.commonApi.getUploadThirdPartyDeviceDataResponse("UPLOAD BRIVOTEC PING DATA", this, smartDeviceCode, apiCallback, wifiMacAddress, filePath, params, 0);
        return response;
    }

    /**
     * Returns true when the current row counts as done and the index may advance. A 200 status
     * with a parsed body writes a history row, deletes the SQLite row and removes its JSON file,
     * whether the server reports success or not. A status of -1 writes a history row and deletes
     * the SQLite row but keeps the file. Any other status records the status and exception message
     * and returns false without a retry. A requested stop returns false at once.
     */
    public final synchronized boolean handleWellingtonUploadResponse(HttpModel response) {
        boolean isSuccess = false;

        // Checked before the response is read, so a stop request becomes a false result and
        // onHandleIntent ends the run.
        if (this.shouldStop()) {
            return isSuccess;
        }
        int statusCode = 0;
        try {
            // With no current row, nothing is recorded and the method falls through to the retry
            // check at the end.
            if (currentWellingtonModel != null) {
                statusCode = response.getStatusCode();
                if (statusCode == 200) {
                    if (!TextUtils.isEmpty(response.getResponse())) {
                        DataPingResponse pingResponse = gson.fromJson(response.getResponse(), new TypeToken<DataPingResponse>() {
                        }.getType());
                        if (pingResponse != null) {
                            if (pingResponse.isSuccess()) {
                                // The path is read before delete() runs, so the file can still be
                                // found after the row is gone.
                                String jsonFilePath = currentWellingtonModel.getJSONFilePath(getApplicationContext());
                                showProgressMessage(language.get("Uploaded", "Uploaded") + " Wellington " + language.get("DataID", "Data ID") + " : " + currentWellingtonModel.getId() + " " + language.get("DeviceSerialNumber", "Device serial number") + " : " + currentWellingtonModel.getDeviceSerialNumber() + " " + language.get("Successfully", "Successfully"));

                                // A null failure reason marks the history row as successful. The
                                // response may also lead to an older ghost-cooler history row
                                // being replaced.
                                this.saveWellingtonUploadHistory(currentWellingtonModel, null, pingResponse);

                                currentWellingtonModel.delete(this);

                                if (!TextUtils.isEmpty(jsonFilePath)) {
                                    try {
                                        File file = new File(jsonFilePath);
                                        FileUtils.deleteFile(file, "Deleting Wellington Uploaded Data JSON File : " + currentWellingtonModel.getDeviceSerialNumber());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                isSuccess = true;
                            } else {
                                // For a rejected upload the reason is the status plus the raw
                                // body, so a 200 with body B is stored as "200 B".
                                this.saveWellingtonUploadHistory(currentWellingtonModel, statusCode + " " + response.getResponse(), pingResponse);

                                String msg = "";
                                if (!TextUtils.isEmpty(pingResponse.getMessage())) {
                                    msg = pingResponse.getMessage();
                                }

                                String jsonFilePath = currentWellingtonModel.getJSONFilePath(getApplicationContext());
                                showProgressMessage(language.get("Uploaded", "Uploaded") + " Wellington " + language.get("DataID", "Data ID") + " : " + currentWellingtonModel.getId() + " " + language.get("DeviceSerialNumber", "Device serial number") + " : " + currentWellingtonModel.getDeviceSerialNumber() + " " + language.get("Message", "Message") + " : " + msg);


                                currentWellingtonModel.delete(this);

                                if (!TextUtils.isEmpty(jsonFilePath)) {
                                    try {
                                        File file = new File(jsonFilePath);
                                        FileUtils.deleteFile(file, "Deleting Wellington Uploaded Data JSON File : " + currentWellingtonModel.getDeviceSerialNumber());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // A rejected upload still returns true, because its row is already
                                // deleted and the stage can move to the next row.
                                isSuccess = true;
                            }
                        }
                    }
                } else if (statusCode == -1) {
                    // A status of -1 counts as done: the reason is recorded and the row dropped,
                    // but the row's JSON file is not deleted here.
                    this.saveWellingtonUploadHistory(currentWellingtonModel, statusCode + " " + response.getResponse(), null);

                    currentWellingtonModel.delete(this);

                    isSuccess = true;
                } else {
                    // The reason is the status followed by the exception message when there is
                    // one, so a 500 with no exception is stored as "500 ".
                    String msg = "";

                    if (response.getException() != null) {
                        if (response.getException() != null) {
                            msg = response.getException().getMessage();
                        }
                    }
                    this.saveWellingtonUploadHistory(currentWellingtonModel, statusCode + " " + msg, null);
                    // Returns directly, so the network retry at the end never applies to these
                    // statuses.
                    return false;
                }
            }
        } catch (Exception ex) {
            // An exception while handling writes a history row that combines the status seen so
            // far with a fixed prefix and the exception message.
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);

            if (currentWellingtonModel != null) {
                String msg = "";
                msg = "Error uploading Wellington data" + ex.getMessage();

                this.saveWellingtonUploadHistory(currentWellingtonModel, statusCode + " " + msg, null);
            }

            if (response != null && response.getException() != null) {
                // When the response itself carries an exception, the same row is uploaded again,
                // because the index has not moved, and that result is handled recursively.
                isSuccess = handleWellingtonUploadResponse(uploadWellingtonData());
            }

            return isSuccess;
        }

        // retry while the network is up and the request failed with an exception
        if (!isSuccess) {
            // Reached only when nothing above set success: no current row, a 200 with an empty
            // body, or a body that parses to null. Each retry uploads the same index and recurses,
            // so retries repeat while the network is available and each new response still carries
            // an exception.
            if (Utils.isNetworkAvailable(VHDataUploadService.this)) {
                if (response.getException() != null) {
                    isSuccess = handleWellingtonUploadResponse(uploadWellingtonData());
                }
            }
        }
        return isSuccess;
    }

    /**
     * Same pattern as the data handlers, but success is read from a JSON success key instead of
     * DataPingResponse, and the row is marked uploaded rather than deleted. Returns false for a
     * null response, any non-200 status, success false or a stop request. No history row is
     * written for commission logs.
     */
    public final synchronized boolean handleCommissionUploadResponse(HttpModel response) {
        boolean isSuccess = false;

        if (this.shouldStop()) {
            return isSuccess;
        }
        try {
            if (response != null) {
                if (currentCommissionLog != null) {
                    int statusCode = response.getStatusCode();
                    // A 200 with an empty body or without a success key leaves isSuccess false and
                    // falls through to the retry check below.
                    if (statusCode == 200) {
                        if (!TextUtils.isEmpty(response.getResponse())) {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            if (jsonObject.has("success")) {
                                // The value is read with false as the fallback. Only a true value
                                // marks the row.
                                isSuccess = jsonObject.optBoolean("success", false);
                                if (isSuccess) {
                                    showProgressMessage(language.get("Uploaded", "Uploaded") + " CommissionLog " + language.get("DataID", "Data ID") + " : " + currentCommissionLog.getId() + " NonCommissionSN : " + currentCommissionLog.getNonCommissionSN() + " " + language.get("Successfully", "Successfully"));

                                    // Marking and saving keeps the row but takes it out of the
                                    // isUploaded = 0 query that builds commissionList.
                                    currentCommissionLog.setIsUploaded(1);
                                    currentCommissionLog.save(this);

                                    isSuccess = true;
                                } else {
                                    return false;
                                }
                            }
                        }
                    } else {
                        String msg = "";

                        if (response.getException() != null) {
                            if (response.getException() != null) {
                                msg = response.getException().getMessage();
                            }
                        }
                        // Any non-200 status returns false directly, so the retry below applies
                        // only to results with a 200 status.
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);

            if (currentCommissionLog != null) {
                String msg = ex.getMessage();
            }
            // As in the data handlers, an exception while handling resends the same row when the
            // response carried an exception.
            if (response != null && response.getException() != null) {
                isSuccess = handleCommissionUploadResponse(uploadCommissionLog());
            }

            return isSuccess;
        }
        // A retry needs a non-null response, an available network and an exception on the
        // response. Otherwise false ends the run.
        if (!isSuccess) {
            if (response != null) {
                if (Utils.isNetworkAvailable(VHDataUploadService.this)) {
                    if (response.getException() != null) {
                        isSuccess = handleCommissionUploadResponse(uploadCommissionLog());
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Same outcome rules as handleWellingtonUploadResponse, keyed by MAC address instead of serial
     * number. True advances sellaviaIndex. False stops the run.
     */
    public final synchronized boolean handleSellaviaUploadResponse(HttpModel response) {
        boolean isSuccess = false;

        if (this.shouldStop()) {
            return isSuccess;
        }
        int statusCode = 0;
        try {
            // With no current Sellavia row, the method skips to the retry check, like the
            // Wellington handler.
            if (this.currentSellaviaModel != null) {
                statusCode = response.getStatusCode();
                if (statusCode == 200) {
                    if (!TextUtils.isEmpty(response.getResponse())) {
                        DataPingResponse pingResponse = this.gson.fromJson(response.getResponse(), new TypeToken<DataPingResponse>() {
                        }.getType());
                        if (pingResponse != null) {
                            if (pingResponse.isSuccess()) {
                                String jsonFilePath = this.currentSellaviaModel.getJSONFilePath(getApplicationContext());
                                this.showProgressMessage(this.language.get("Uploaded", "Uploaded") + " " + SmartDeviceType.SyosBeacon.name() + " " + this.language.get("DataID", "Data ID") + " : " + this.currentSellaviaModel.getId() + " " + this.language.get("MACAddress", "MAC Address") + " : " + this.currentSellaviaModel.getDeviceMacAddress() + " " + this.language.get("Successfully", "Successfully"));

                                // Writes the success history row before the SQLite row is deleted,
                                // while its fields can still be read.
                                this.saveSellaviaUploadHistory(this.currentSellaviaModel, null, pingResponse);

                                this.currentSellaviaModel.delete(this);

                                if (!TextUtils.isEmpty(jsonFilePath)) {
                                    try {
                                        File file = new File(jsonFilePath);
                                        FileUtils.deleteFile(file, "Deleting SellaviaBeacon Uploaded Data JSON File : " + this.currentSellaviaModel.getDeviceMacAddress());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                isSuccess = true;
                            } else {
                                // The rejected-upload reason is built the same way, from the
                                // status and the raw body.
                                this.saveSellaviaUploadHistory(this.currentSellaviaModel, statusCode + " " + response.getResponse(), pingResponse);

                                String msg = "";
                                if (!TextUtils.isEmpty(pingResponse.getMessage())) {
                                    msg = pingResponse.getMessage();
                                }

                                String jsonFilePath = this.currentSellaviaModel.getJSONFilePath(getApplicationContext());
                                this.showProgressMessage(this.language.get("Uploaded", "Uploaded") + " " + SmartDeviceType.SyosBeacon.name() + " " + this.language.get("DataID", "Data ID") + " : " + this.currentSellaviaModel.getId() + " " + this.language.get("MACAddress", "MAC Address") + " : " + this.currentSellaviaModel.getDeviceMacAddress() + " " + this.language.get("Message", "Message") + " : " + msg);


                                this.currentSellaviaModel.delete(this);

                                if (!TextUtils.isEmpty(jsonFilePath)) {
                                    try {
                                        File file = new File(jsonFilePath);
                                        FileUtils.deleteFile(file, "Deleting SellaviaBeacon Uploaded Data JSON File : " + this.currentSellaviaModel.getDeviceMacAddress());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                isSuccess = true;
                            }
                        }
                    }
                } else if (statusCode == -1) {
                    // As in the Wellington handler, -1 drops the SQLite row but leaves its JSON
                    // file.
                    this.saveSellaviaUploadHistory(this.currentSellaviaModel, statusCode + " " + response.getResponse(), null);

                    this.currentSellaviaModel.delete(this);

                    isSuccess = true;
                } else {
                    String msg = "";

                    if (response.getException() != null) {
                        if (response.getException() != null) {
                            msg = response.getException().getMessage();
                        }
                    }
                    this.saveSellaviaUploadHistory(this.currentSellaviaModel, statusCode + " " + msg, null);
                    // Returning here skips the network retry, as in the Wellington handler.
                    return false;
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);

            if (this.currentSellaviaModel != null) {
                String msg = "";
                msg = "Error uploading SellaviaBeacon data" + ex.getMessage();

                this.saveSellaviaUploadHistory(this.currentSellaviaModel, statusCode + " " + msg, null);
            }

            // Re-sends the same sellaviaIndex, because the index only moves after a true result.
            if (response != null && response.getException() != null) {
                isSuccess = this.handleSellaviaUploadResponse(uploadSellaviaData());
            }

            return isSuccess;
        }
        // Same retry rule as the Wellington handler: only when the network is up and the response
        // carries an exception.
        if (!isSuccess) {
            if (Utils.isNetworkAvailable(this)) {
                if (response.getException() != null) {
                    isSuccess = this.handleSellaviaUploadResponse(uploadSellaviaData());
                }
            }
        }
        return isSuccess;
    }

    /**
     * Same outcome rules as the Wellington and Sellavia handlers, applied to currentBrivotecModel and
     * brivotecIndex.
     */
    public final synchronized boolean handleBrivotecUploadResponse(HttpModel response) {
        boolean isSuccess = false;

        if (this.shouldStop()) {
            return isSuccess;
        }
        int statusCode = 0;
        try {
            // With no current Brivotec row, the method skips to the retry check.
            if (this.currentBrivotecModel != null) {
                statusCode = response.getStatusCode();
                if (statusCode == 200) {
                    if (!TextUtils.isEmpty(response.getResponse())) {
                        DataPingResponse pingResponse = this.gson.fromJson(response.getResponse(), new TypeToken<DataPingResponse>() {
                        }.getType());
                        if (pingResponse != null) {
                            if (pingResponse.isSuccess()) {
                                String jsonFilePath = this.currentBrivotecModel.getJSONFilePath(getApplicationContext());
                                this.showProgressMessage(this.language.get("Uploaded", "Uploaded") + " Brivotec " + this.language.get("DataID", "Data ID") + " : " + this.currentBrivotecModel.getId() + " " + this.language.get("MACAddress", "MAC Address") + " : " + this.currentBrivotecModel.getDeviceMacAddress() + " " + this.language.get("Successfully", "Successfully"));

                                // Writes the history row before deleting the SQLite row. Unlike
                                // the other data writers, saveBrivotecUploadHistory posts no
                                // ghost-cooler association.
                                this.saveBrivotecUploadHistory(this.currentBrivotecModel, null, pingResponse);

                                this.currentBrivotecModel.delete(this);

                                if (!TextUtils.isEmpty(jsonFilePath)) {
                                    try {
                                        File file = new File(jsonFilePath);
                                        FileUtils.deleteFile(file, "Deleting Brivotec Uploaded Data JSON File : " + this.currentBrivotecModel.getDeviceMacAddress());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                isSuccess = true;
                            } else {
                                this.saveBrivotecUploadHistory(this.currentBrivotecModel, statusCode + " " + response.getResponse(), pingResponse);

                                String msg = "";
                                if (!TextUtils.isEmpty(pingResponse.getMessage())) {
                                    msg = pingResponse.getMessage();
                                }

                                String jsonFilePath = this.currentBrivotecModel.getJSONFilePath(getApplicationContext());
                                this.showProgressMessage(this.language.get("Uploaded", "Uploaded") + " Brivotec " + this.language.get("DataID", "Data ID") + " : " + this.currentBrivotecModel.getId() + " " + this.language.get("MACAddress", "MAC Address") + " : " + this.currentBrivotecModel.getDeviceMacAddress() + " " + this.language.get("Message", "Message") + " : " + msg);


                                this.currentBrivotecModel.delete(this);

                                if (!TextUtils.isEmpty(jsonFilePath)) {
                                    try {
                                        File file = new File(jsonFilePath);
                                        FileUtils.deleteFile(file, "Deleting Brivotec Uploaded Data JSON File : " + this.currentBrivotecModel.getDeviceMacAddress());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                isSuccess = true;
                            }
                        }
                    }
                } else if (statusCode == -1) {
                    // -1 drops only the SQLite row here as well, leaving the JSON file on disk.
                    this.saveBrivotecUploadHistory(this.currentBrivotecModel, statusCode + " " + response.getResponse(), null);

                    this.currentBrivotecModel.delete(this);

                    isSuccess = true;
                } else {
                    String msg = "";

                    if (response.getException() != null) {
                        if (response.getException() != null) {
                            msg = response.getException().getMessage();
                        }
                    }
                    this.saveBrivotecUploadHistory(this.currentBrivotecModel, statusCode + " " + msg, null);
                    // Returns false without a retry, which ends the run in onHandleIntent.
                    return false;
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);

            if (this.currentBrivotecModel != null) {
                String msg = "";
                msg = "Error uploading Brivotec data" + ex.getMessage();

                this.saveBrivotecUploadHistory(this.currentBrivotecModel, statusCode + " " + msg, null);
            }

            if (response != null && response.getException() != null) {
                // Resends the row at the unchanged brivotecIndex and handles that result
                // recursively.
                isSuccess = this.handleBrivotecUploadResponse(uploadBrivotecData());
            }

            return isSuccess;
        }
        if (!isSuccess) {
            if (Utils.isNetworkAvailable(this)) {
                if (response.getException() != null) {
                    isSuccess = this.handleBrivotecUploadResponse(uploadBrivotecData());
                }
            }
        }
        return isSuccess;
    }

    /**
     * Writes one ping as JSON under the stored storage path and returns the file path, or null
     * when the write reports failure or anything throws. The name uses the current time in
     * milliseconds, so a time of 12345 gives WDPingData_12345.json under that path.
     */
    public final String writeWellingtonPingFile(SqLiteWellingtonDevicePingModel model) {
        String path = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();

            path = DPreferences.getStoragePath(this) + File.separator + "WDPingData_" + currentTimeMillis + ".json";

            String pingJSON = wellingtonPingToJson(model);

            // The path is returned only when WriteString reports success. Callers treat an empty
            // path as "skip this row".
            boolean isSuccess = Utils.WriteString(path, pingJSON);
            if (!isSuccess) {
                path = null;
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            path = null;
        }
        return path;
    }

    /**
     * Builds an object whose Ping array holds a single entry for the row, identified by
     * SerialNumber. If a JSONException is thrown, it is printed and the object built so far is
     * returned, which may be an empty object.
     */
    public static String wellingtonPingToJson(SqLiteWellingtonDevicePingModel pingModel) {
        JSONObject json = new JSONObject();
        JSONArray jPings = null;
        try {
            jPings = new JSONArray();

            JSONObject jPing = new JSONObject();

            jPing.put("SerialNumber", pingModel.getDeviceSerialNumber());
            jPing.put("FirstSeen", pingModel.getFirstSeen());
            jPing.put("LastSeen", pingModel.getLastSeen());
            // The stored value is negated before sending, so a stored 65 is written as -65 and a
            // stored -70 as 70.
            jPing.put("Rssi", (-1 * pingModel.getRssi()));
            jPing.put("Latitude", pingModel.getLatitude());
            jPing.put("Longitude", pingModel.getLongitude());
            jPing.put("Accuracy", pingModel.getAccuracy());

            jPings.put(jPing);

            json.put("Ping", jPings);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        json.toString();
        return json.toString();
    }

    /**
     * Writes a history row for an uploaded ping with data type 1. The upload start is the time
     * taken before the upload, the finish is now, and the failure reason is empty. Download start
     * and finish come from parsing the row's FirstSeen and LastSeen text. Any exception, including
     * one from parsing, is logged and no row is saved.
     */
    public final void saveWellingtonPingHistory(SqLiteWellingtonDevicePingModel pingModel, long startTime, DataPingResponse pingResponse) {
        try {
            SqLiteLogHistory model = new SqLiteLogHistory();

            try {
                // When the response asks for history, the first stored history row for this serial
                // number that is flagged as a ghost cooler is deleted before the new row is saved.
                // At most one earlier row is removed per call.
                if (pingResponse.shouldSaveHistory()) {
                    String queryWithoutGroupBy = "SerialNumber = ? AND isGhostCooler = ?";
                    List<SqLiteLogHistory> logHistories = model.list(this, DEFAULT_ZERO, queryWithoutGroupBy, new String[]{pingModel.getDeviceSerialNumber(), "1"});
                    if (logHistories != null && !logHistories.isEmpty()) {
                        SqLiteLogHistory logHistory = logHistories.get(0);
                        MyBugfender.Log.i(VHDataUploadService.class.getSimpleName(), pingModel.getDeviceSerialNumber() + " Ghost Cooler Deleted : " + logHistory.delete(this));
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            }
            model.setUploadStartTime("" + startTime);
            model.setUploadFinishTime("" + System.currentTimeMillis());

            String failureReason = "";
            model.setUploadFailureReason("" + failureReason);


            model.setSerialNumber(pingModel.getDeviceSerialNumber());
            // Device type and subtype are fixed values here, not read from the ping row.
            model.setDeviceType(SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId());
            String firstSeenStr = pingModel.getFirstSeen();
            // The pattern uses a 12-hour hour field with an AM/PM marker, so the stored text must
            // match that form for the parse to succeed.
            Date firstSeenDate = DateUtils.getDateParse("yyyy-MM-dd hh:mm:ss a", firstSeenStr);
            long downloadStartTime = firstSeenDate.getTime();

            String lastSeenStr = pingModel.getLastSeen();
            Date lastSeenDate = DateUtils.getDateParse("yyyy-MM-dd hh:mm:ss a", lastSeenStr);
            long downloadFinishTime = lastSeenDate.getTime();

            model.setDownloadStartTime("" + downloadStartTime);
            model.setDownloadFinishTime("" + downloadFinishTime);

            String downloadFailureReason = "";
            model.setDownloadFailureReason("" + downloadFailureReason);
            model.setUserId(DPreferences.getUserId(this));
            model.setDeviceSubType(SmartDeviceType.Wellington.getSmartDeviceTypeId());
            // Data type 1 marks ping history. The data-upload writers use 0.
            model.setDataType(1);


            model.setDeviceLatitude(pingModel.getLatitude());
            model.setDeviceLongitude(pingModel.getLongitude());
            model.setDeviceAccuracy(pingModel.getAccuracy());

            // Copies server fields from the response onto the history row before saving. Every
            // history writer in this class does the same.
            Common.applyPingResponse(model, pingResponse);

            model.save(this);

            // After saving, a row that the response flagged as a ghost cooler and that has no
            // cooler id is posted on LiveDataBus for association. This happens only when the
            // ghost-cooler permission preference is set.
            if (DPreferences.getGhostCoolerPermission(this)) {
                if (model.isGhostCooler() && TextUtils.isEmpty(model.getCoolerId())) {
                    MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VH_ASSOCIATION_NOTIFICATION : " + model.getSerialNumber() + " " + model.getMacAddress());

                    LiveDataBus.instance.postAssociation(model);
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
        }
    }

    /**
     * Writes a history row for a data upload with data type 0. A null or empty failureReason means
     * success and leaves the failure field unset. dataPingResponse is null on the -1, other-status
     * and exception paths, and then the ghost-cooler cleanup is skipped. Does nothing for a null
     * row. Unlike the ping writers, an exception after the cleanup step is not caught here.
     */
    public final void saveWellingtonUploadHistory(SqLiteWellingtonModel wellingtonModel, String failureReason, DataPingResponse dataPingResponse) {
        if (wellingtonModel != null) {
            SqLiteLogHistory model = new SqLiteLogHistory();

            try {
                if (dataPingResponse != null) {
                    if (dataPingResponse.shouldSaveHistory()) {
                        String queryWithoutGroupBy = "SerialNumber = ? AND isGhostCooler = ?";
                        List<SqLiteLogHistory> logHistories = model.list(this, DEFAULT_ZERO, queryWithoutGroupBy, new String[]{wellingtonModel.getDeviceSerialNumber(), "1"});
                        if (logHistories != null && !logHistories.isEmpty()) {
                            SqLiteLogHistory logHistory = logHistories.get(0);
                            MyBugfender.Log.i(VHDataUploadService.class.getSimpleName(), wellingtonModel.getDeviceSerialNumber() + " Ghost Cooler Deleted : " + logHistory.delete(this));
                        }
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            }
            // uploadStartTime is the shared field set by the last upload call, so after a retry it
            // holds the retry's start.
            model.setUploadStartTime("" + uploadStartTime);
            model.setUploadFinishTime("" + System.currentTimeMillis());

            if (!TextUtils.isEmpty(failureReason)) {
                model.setUploadFailureReason("" + failureReason);
            }

            model.setSerialNumber(wellingtonModel.getDeviceSerialNumber());

            // A stored device type of 0 falls back to the Wellington device type. Any other value
            // is kept.
            int deviceType = wellingtonModel.getDeviceType() == 0 ? SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId() : wellingtonModel.getDeviceType();
            model.setDeviceType(deviceType);
            // Download times and the download failure reason are copied from the row as stored,
            // not parsed as in the ping writers.
            model.setDownloadStartTime(wellingtonModel.getDownloadStartTime());
            model.setDownloadFinishTime(wellingtonModel.getDownloadFinishTime());
            model.setDownloadFailureReason(wellingtonModel.getDownloadFailureReason());
            model.setUserId(DPreferences.getUserId(this));
            model.setDeviceSubType(wellingtonModel.getDeviceSubType());
            model.setDataType(0);


            model.setDeviceLatitude(wellingtonModel.getLatitude());
            model.setDeviceLongitude(wellingtonModel.getLongitude());
            model.setDeviceAccuracy(wellingtonModel.getAccuracy());

            // Called even when dataPingResponse is null, on the failure paths.
            Common.applyPingResponse(model, dataPingResponse);

            model.save(this);

            if (DPreferences.getGhostCoolerPermission(this)) {
                if (model.isGhostCooler() && TextUtils.isEmpty(model.getCoolerId())) {
                    MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VH_ASSOCIATION_NOTIFICATION : " + model.getSerialNumber() + " " + model.getMacAddress());

                    LiveDataBus.instance.postAssociation(model);
                }
            }
        }
    }

    /**
     * Same as writeWellingtonPingFile, with the TDPingData_ prefix and the Sellavia JSON layout.
     */
    public final String writeSellaviaPingFile(SqLiteSellaviaDevicePingModel model) {
        String path = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();

            path = DPreferences.getStoragePath(this) + File.separator + "TDPingData_" + currentTimeMillis + ".json";

            String pingJSON = sellaviaPingToJson(model);

            boolean isSuccess = Utils.WriteString(path, pingJSON);
            if (!isSuccess) {
                path = null;
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            path = null;
        }
        return path;
    }

    /**
     * Same as saveWellingtonUploadHistory, but the row is identified by MAC address, so the serial
     * number field is not set and the ghost-cooler cleanup matches on MacAddress. A device type of
     * 0 falls back to the SYOS device type.
     */
    public final void saveSellaviaUploadHistory(SqLiteSellaviaModel sellaviaModel, String failureReason, DataPingResponse dataPingResponse) {
        if (sellaviaModel != null) {
            SqLiteLogHistory model = new SqLiteLogHistory();

            try {
                if (dataPingResponse != null) {
                    if (dataPingResponse.shouldSaveHistory()) {
                        String queryWithoutGroupBy = "MacAddress = ? AND isGhostCooler = ?";
                        List<SqLiteLogHistory> logHistories = model.list(this, DEFAULT_ZERO, queryWithoutGroupBy, new String[]{sellaviaModel.getDeviceMacAddress(), "1"});
                        if (logHistories != null && !logHistories.isEmpty()) {
                            SqLiteLogHistory logHistory = logHistories.get(0);
                            MyBugfender.Log.i(VHDataUploadService.class.getSimpleName(), sellaviaModel.getDeviceMacAddress() + " Ghost Cooler Deleted : " + logHistory.delete(this));
                        }
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            }
            model.setUploadStartTime("" + uploadStartTime);
            model.setUploadFinishTime("" + System.currentTimeMillis());

            if (!TextUtils.isEmpty(failureReason)) {
                model.setUploadFailureReason("" + failureReason);
            }

            // Only the MAC address identifies the device here. The association log line prints
            // whatever serial number the saved history row holds.
            model.setMacAddress(sellaviaModel.getDeviceMacAddress());

            int deviceType = sellaviaModel.getDeviceType() == 0 ? SmartDevice.BLETYPE.SYOS_DEVICE.getId() : sellaviaModel.getDeviceType();
            model.setDeviceType(deviceType);
            model.setDownloadStartTime(sellaviaModel.getDownloadStartTime());
            model.setDownloadFinishTime(sellaviaModel.getDownloadFinishTime());
            model.setDownloadFailureReason(sellaviaModel.getDownloadFailureReason());
            model.setUserId(DPreferences.getUserId(this));
            model.setDeviceSubType(sellaviaModel.getDeviceSubType());
            model.setDataType(0);


            model.setDeviceLatitude(sellaviaModel.getLatitude());
            model.setDeviceLongitude(sellaviaModel.getLongitude());
            model.setDeviceAccuracy(sellaviaModel.getAccuracy());

            Common.applyPingResponse(model, dataPingResponse);

            model.save(this);

            if (DPreferences.getGhostCoolerPermission(this)) {
                if (model.isGhostCooler() && TextUtils.isEmpty(model.getCoolerId())) {
                    MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VH_ASSOCIATION_NOTIFICATION : " + model.getSerialNumber() + " " + model.getMacAddress());

                    LiveDataBus.instance.postAssociation(model);
                }
            }
        }
    }

    /**
     * Same layout as wellingtonPingToJson, but the entry is keyed by MacAddress instead of
     * SerialNumber, and Rssi is negated in the same way.
     */
    public static String sellaviaPingToJson(SqLiteSellaviaDevicePingModel pingModel) {
        JSONObject json = new JSONObject();
        JSONArray jPings = null;
        try {
            jPings = new JSONArray();

            JSONObject jPing = new JSONObject();

            jPing.put("MacAddress", pingModel.getDeviceMacAddress());
            jPing.put("FirstSeen", pingModel.getFirstSeen());
            jPing.put("LastSeen", pingModel.getLastSeen());
            jPing.put("Rssi", (-1 * pingModel.getRssi()));
            jPing.put("Latitude", pingModel.getLatitude());
            jPing.put("Longitude", pingModel.getLongitude());
            jPing.put("Accuracy", pingModel.getAccuracy());

            jPings.put(jPing);

            json.put("Ping", jPings);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        json.toString();
        return json.toString();
    }

    /**
     * Same as saveWellingtonPingHistory, but the row is keyed by MAC address and uses the SYOS
     * device type with the SyosBeacon subtype.
     */
    public final void saveSellaviaPingHistory(SqLiteSellaviaDevicePingModel pingModel, long startTime, DataPingResponse pingResponse) {
        try {
            SqLiteLogHistory model = new SqLiteLogHistory();

            try {
                if (pingResponse.shouldSaveHistory()) {
                    String queryWithoutGroupBy = "MacAddress = ? AND isGhostCooler = ?";
                    List<SqLiteLogHistory> logHistories = model.list(this, DEFAULT_ZERO, queryWithoutGroupBy, new String[]{pingModel.getDeviceMacAddress(), "1"});
                    if (logHistories != null && !logHistories.isEmpty()) {
                        SqLiteLogHistory logHistory = logHistories.get(0);
                        MyBugfender.Log.i(VHDataUploadService.class.getSimpleName(), pingModel.getDeviceMacAddress() + " Ghost Cooler Deleted : " + logHistory.delete(this));
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            }
            model.setUploadStartTime("" + startTime);
            model.setUploadFinishTime("" + System.currentTimeMillis());

            String failureReason = "";
            model.setUploadFailureReason("" + failureReason);


            model.setMacAddress(pingModel.getDeviceMacAddress());
            model.setDeviceType(SmartDevice.BLETYPE.SYOS_DEVICE.getId());
            String firstSeenStr = pingModel.getFirstSeen();
            // Same 12-hour pattern as the Wellington ping history. A parse failure drops the whole
            // history row through the outer catch.
            Date firstSeenDate = DateUtils.getDateParse("yyyy-MM-dd hh:mm:ss a", firstSeenStr);
            long downloadStartTime = firstSeenDate.getTime();

            String lastSeenStr = pingModel.getLastSeen();
            Date lastSeenDate = DateUtils.getDateParse("yyyy-MM-dd hh:mm:ss a", lastSeenStr);
            long downloadFinishTime = lastSeenDate.getTime();

            model.setDownloadStartTime("" + downloadStartTime);
            model.setDownloadFinishTime("" + downloadFinishTime);

            String downloadFailureReason = "";
            model.setDownloadFailureReason("" + downloadFailureReason);
            model.setUserId(DPreferences.getUserId(this));
            model.setDeviceSubType(SmartDeviceType.SyosBeacon.getSmartDeviceTypeId());
            model.setDataType(1);


            model.setDeviceLatitude(pingModel.getLatitude());
            model.setDeviceLongitude(pingModel.getLongitude());
            model.setDeviceAccuracy(pingModel.getAccuracy());

            Common.applyPingResponse(model, pingResponse);

            model.save(this);

            if (DPreferences.getGhostCoolerPermission(this)) {
                if (model.isGhostCooler() && TextUtils.isEmpty(model.getCoolerId())) {
                    MyBugfender.Log.d(VHDataUploadService.class.getSimpleName(), "VH_ASSOCIATION_NOTIFICATION : " + model.getSerialNumber() + " " + model.getMacAddress());

                    LiveDataBus.instance.postAssociation(model);
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
        }
    }

    /**
     * Same as the other ping file writers, with the CDPingData_ prefix and the Brivotec JSON
     * layout.
     */
    public final String writeBrivotecPingFile(SqLiteBrivotecDevicePingModel model) {
        String path = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();

            path = DPreferences.getStoragePath(this) + File.separator + "CDPingData_" + currentTimeMillis + ".json";

            String pingJSON = brivotecPingToJson(model);

            boolean isSuccess = Utils.WriteString(path, pingJSON);
            if (!isSuccess) {
                path = null;
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            path = null;
        }
        return path;
    }

    /**
     * Same layout as sellaviaPingToJson, with Rssi negated.
     */
    public static String brivotecPingToJson(SqLiteBrivotecDevicePingModel pingModel) {
        JSONObject json = new JSONObject();
        JSONArray jPings = null;
        try {
            jPings = new JSONArray();

            JSONObject jPing = new JSONObject();

            jPing.put("MacAddress", pingModel.getDeviceMacAddress());
            jPing.put("FirstSeen", pingModel.getFirstSeen());
            jPing.put("LastSeen", pingModel.getLastSeen());
            jPing.put("Rssi", (-1 * pingModel.getRssi()));
            jPing.put("Latitude", pingModel.getLatitude());
            jPing.put("Longitude", pingModel.getLongitude());
            jPing.put("Accuracy", pingModel.getAccuracy());

            jPings.put(jPing);

            json.put("Ping", jPings);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        json.toString();
        return json.toString();
    }

    /**
     * Like the other upload-history writers, except that it never posts a ghost-cooler
     * association. A device type of 0 falls back to the Brivotec type.
     */
    public final void saveBrivotecUploadHistory(SqLiteBrivotecModel brivotecModel, String failureReason, DataPingResponse dataPingResponse) {
        if (brivotecModel != null) {
            SqLiteLogHistory model = new SqLiteLogHistory();

            try {
                if (dataPingResponse != null) {
                    if (dataPingResponse.shouldSaveHistory()) {
                        String queryWithoutGroupBy = "MacAddress = ? AND isGhostCooler = ?";
                        List<SqLiteLogHistory> logHistories = model.list(this, DEFAULT_ZERO, queryWithoutGroupBy, new String[]{brivotecModel.getDeviceMacAddress(), "1"});
                        if (logHistories != null && !logHistories.isEmpty()) {
                            SqLiteLogHistory logHistory = logHistories.get(0);
                            MyBugfender.Log.i(VHDataUploadService.class.getSimpleName(), brivotecModel.getDeviceMacAddress() + " Ghost Cooler Deleted : " + logHistory.delete(this));
                        }
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            }
            model.setUploadStartTime("" + uploadStartTime);
            model.setUploadFinishTime("" + System.currentTimeMillis());

            if (!TextUtils.isEmpty(failureReason)) {
                model.setUploadFailureReason("" + failureReason);
            }

            model.setMacAddress(brivotecModel.getDeviceMacAddress());

            // A device type of 0 falls back to the Brivotec device type.
            int deviceType = brivotecModel.getDeviceType() == 0 ? SmartDevice.BLETYPE.BRIVOTEC_DEVICE.getId() : brivotecModel.getDeviceType();
            model.setDeviceType(deviceType);
            model.setDownloadStartTime(brivotecModel.getDownloadStartTime());
            model.setDownloadFinishTime(brivotecModel.getDownloadFinishTime());
            model.setDownloadFailureReason(brivotecModel.getDownloadFailureReason());
            model.setUserId(DPreferences.getUserId(this));
            model.setDeviceSubType(brivotecModel.getDeviceSubType());
            model.setDataType(0);


            model.setDeviceLatitude(brivotecModel.getLatitude());
            model.setDeviceLongitude(brivotecModel.getLongitude());
            model.setDeviceAccuracy(brivotecModel.getAccuracy());

            Common.applyPingResponse(model, dataPingResponse);

            // Saving is the last step. No ghost-cooler association is posted for Brivotec data
            // uploads.
            model.save(this);
        }
    }

    /**
     * Same as the other ping history writers, using the Brivotec device type and the BrivotecIJBT
     * subtype. Unlike the Wellington and Sellavia ping writers, it does not post a ghost-cooler
     * association after saving.
     */
    public final void saveBrivotecPingHistory(SqLiteBrivotecDevicePingModel pingModel, long startTime, DataPingResponse pingResponse) {
        try {
            SqLiteLogHistory model = new SqLiteLogHistory();

            try {
                if (pingResponse.shouldSaveHistory()) {
                    String queryWithoutGroupBy = "MacAddress = ? AND isGhostCooler = ?";
                    List<SqLiteLogHistory> logHistories = model.list(this, DEFAULT_ZERO, queryWithoutGroupBy, new String[]{pingModel.getDeviceMacAddress(), "1"});
                    if (logHistories != null && !logHistories.isEmpty()) {
                        SqLiteLogHistory logHistory = logHistories.get(0);
                        MyBugfender.Log.i(VHDataUploadService.class.getSimpleName(), pingModel.getDeviceMacAddress() + " Ghost Cooler Deleted : " + logHistory.delete(this));
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
            }
            model.setUploadStartTime("" + startTime);
            model.setUploadFinishTime("" + System.currentTimeMillis());

            String failureReason = "";
            model.setUploadFailureReason("" + failureReason);


            model.setMacAddress(pingModel.getDeviceMacAddress());
            model.setDeviceType(SmartDevice.BLETYPE.BRIVOTEC_DEVICE.getId());
            String firstSeenStr = pingModel.getFirstSeen();
            // A FirstSeen or LastSeen text that does not parse makes the outer catch log the
            // error, and no history row is saved.
            Date firstSeenDate = DateUtils.getDateParse("yyyy-MM-dd hh:mm:ss a", firstSeenStr);
            long downloadStartTime = firstSeenDate.getTime();

            String lastSeenStr = pingModel.getLastSeen();
            Date lastSeenDate = DateUtils.getDateParse("yyyy-MM-dd hh:mm:ss a", lastSeenStr);
            long downloadFinishTime = lastSeenDate.getTime();

            model.setDownloadStartTime("" + downloadStartTime);
            model.setDownloadFinishTime("" + downloadFinishTime);

            String downloadFailureReason = "";
            model.setDownloadFailureReason("" + downloadFailureReason);
            model.setUserId(DPreferences.getUserId(this));
            model.setDeviceSubType(SmartDeviceType.BrivotecIJBT.getSmartDeviceTypeId());
            model.setDataType(1);


            model.setDeviceLatitude(pingModel.getLatitude());
            model.setDeviceLongitude(pingModel.getLongitude());
            model.setDeviceAccuracy(pingModel.getAccuracy());

            Common.applyPingResponse(model, pingResponse);

            model.save(this);
        } catch (Exception ex) {
            MyBugfender.Log.e(VHDataUploadService.class.getSimpleName(), ex);
        }
    }
}
