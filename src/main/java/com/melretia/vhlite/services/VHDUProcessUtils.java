/*
 * Runs a repeating upload cycle that sends locally stored device records, commission logs and
 * device pings to the server, one record per background task, and chains the work through a
 * handler on the service's main looper. The owning UploadDataService supplies the Context.
 * onCreate prepares the handler, wake lock, hub MAC and Dordelix API and starts the first cycle,
 * doUpload asks for another, and onDestroy tears everything down. startThread decides whether a
 * cycle may begin, executeCurrentStep launches the task for currentStep, and each task's
 * onPostExecute either re-enters its own step for the next record or posts nextStep to advance.
 * currentStep, lastActivity, isCycleActive and the per-step failure counters are shared by the
 * runnables and task callbacks, and nextStep, executeCurrentStep and each step entry re-check the
 * stored credentials and the running flag, stopping the uploader when either fails.
 */
package com.melretia.vhlite.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.Common;
import com.melretia.vhlite.VirtualHubUpdateData;
import com.melretia.vhlite.common.AppInfoUtils;
import com.melretia.vhlite.melreTiaApp;
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl;
import com.melretia.vhlite.ui.HistoryActivity;
import com.dordelix.sdk.DordelixServerAPI;
import com.dordelix.sdk.callback.WSStringProgressCallback;
import com.dordelix.utils.ClientSettings;
import com.torneren.location.GetLocationUtils;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecDevicePingModel;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteDordelixModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteNexoModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SqLiteNexoDevicePingModel;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaDevicePingModel;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaModel;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonDevicePingModel;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonModel;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.FileUtils;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteCommissionLog;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VHDUProcessUtils {
    private static final String TAG = "VHDUProcessUtils";
    /**
     * VH_DATAUPLOAD_STOP_ACTION is one of the four local broadcasts that AsyncAutoLogin sends
     * after a 401 login reply.
     */
    public static final String VH_DATAUPLOAD_STOP_ACTION = "vhlite.VH.DataUpload.Stop.Action";
    public static final String VH_DATAUPLOAD_STOP_START_ACTION = "vhlite.VH.DataUpload.Stop.Start.Action";
    public static final String VH_DATAUPLOAD_START_ACTION = "vhlite.VH.DataUpload.Start.Action";
    public static final String VH_DATAUPLOAD_DO_UPLOAD_ACTION = "vhlite.VH.DataUpload.DoUpload.Action";
    // Keep a reference to the handler which the updates are passed through
    public Handler mHandler;
    /**
     * Time of the most recent sign of progress. executeCurrentStep, sendUpdate, AsyncAutoLogin and
     * every upload task refresh it, and startThread treats a value more than ten minutes old as a
     * stalled cycle. It is null until onCreate sets it, and startThread clones it, so onCreate
     * must run before startThread.
     */
    public Calendar lastActivity = null;
    /**
     * The step the chain is on. nextStep moves it one place along the fixed order and
     * executeCurrentStep dispatches on it. The reschedule case, onDestroy and a stalled-cycle
     * restart in startThread put it back to idle. The tasks only log "Invalid step" when it
     * differs from the step they belong to, and they still post nextStep.
     */
    public ProcessStep currentStep = ProcessStep.idle;
    // True from the moment startThread posts the idle step until the cycle reaches reschedule,
    // halts on a 401 or the uploader stops.
    private volatile boolean isCycleActive = false;
    /**
     * Status of the last reported outcome. sendUpdate sets it for four exact message texts. The
     * *Uploaded helpers set it to DataUploaded or DataUploadFailed and turn it into default
     * message text when no message is given.
     */
    private FinalStatus finalStatus;
    /**
     * Master running flag, set true only in onCreate and false only in onDestroy. It stops a
     * second onCreate from rebuilding the handler, and every step entry re-checks it together with
     * canRunService.
     */
    private boolean isVHRunning = false;
    /**
     * hubMacAddress is the Wi-Fi MAC read in onCreate and passed as the hub identifier to every
     * third-party upload request. version holds the package versionName and is left null if the
     * lookup throws.
     */
    private String hubMacAddress = null, version = null;
    /**
     * Byte form of hubMacAddress from Utils.hexToBytes, or an empty array if the conversion
     * throws.
     */
    private byte[] hubMacAddressHex;
    /**
     * The owning service, used as the Context for preferences, database and network calls and as
     * the source of the main looper.
     */
    private UploadDataService uploadDataService;
    /**
     * Created in onCreate and released in onDestroy. The Dordelix alarm upload reads it on the
     * main thread and skips the request while it is null.
     */
    private DordelixServerAPI dordelixServerAPI = null;
    /**
     * A single tag, so the wake lock shows up under one name whichever lock type initWakeLock
     * picks.
     */
    private static final String WAKELOCK_TAG = "WakeLock:VHDUProcessUtils";

    /**
     * Both fields are filled by initWakeLock. getPowerManager and getWakeLock also call it when
     * their own field is still null, so the first acquire or power-state query builds them if
     * needed.
     */
    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Starts a cycle or ignores the request. onStartCommand and doUpload call run() directly on
     * the caller's thread instead of posting it, so the decision is made at once and only the
     * first step is queued. Example: with lastActivity at 10:00 and the clock at 10:11, the limit
     * is 10:10, which is before now, so timeoutDate is true and the cycle restarts even mid-step.
     * At 10:05 it is false, and a busy cycle is left alone.
     */
    private Runnable startThread = new Runnable() {
        @Override
        public void run() {

            MyBugfender.Log.d(TAG, "startThread", 4);

            // Cloning comes first, because add() on lastActivity itself would push the recorded
            // activity ten minutes ahead and hide a real stall.
            Calendar secondLevelDate = (Calendar) lastActivity.clone();
            secondLevelDate.add(Calendar.MINUTE, 10);
            boolean timeoutDate = secondLevelDate.before(Calendar.getInstance());

            MyBugfender.Log.d(TAG, "startThread, timeoutDate.before(Calendar.getInstance()) : " + timeoutDate + " currentStep : " + currentStep.toString(), 4);

            // A cycle starts only from idle with no cycle in progress, or when nothing has
            // refreshed lastActivity for more than ten minutes. In the second case the unfinished
            // step is abandoned and the chain restarts from idle. A call that arrives while a
            // cycle is progressing normally, including its idle login, is ignored.
            if ((currentStep == ProcessStep.idle && !isCycleActive) || timeoutDate) {
                // Both fields are set before the post. Another startThread call that arrives
                // before executeCurrentStep runs therefore sees isCycleActive and does nothing.
                isCycleActive = true;
                currentStep = ProcessStep.idle;
                mHandler.post(executeCurrentStep);
            }
        }
    };
    /**
     * A cycle runs in this order: idle (login), record data for Sellavia, Nexo, Dordelix, Brivotec and
     * Wellington, then Wellington commission logs, then pings for Wellington, Brivotec, Nexo and
     * Sellavia, then reschedule. The order comes from this switch, not from the declaration order of
     * ProcessStep. If the credentials or the running flag fail, the uploader stops instead of
     * advancing.
     */
    public Runnable nextStep = new Runnable() {
        @Override
        public void run() {

            MyBugfender.Log.d(TAG, "nextStep > " + currentStep.toString(), 4);
            // Credentials and the running flag are re-checked before every advance. A logout, or a
            // task that finishes after onDestroy, ends the chain here instead of launching another
            // task.
            if (canRunService(getService()) && isVHRunning()) {
                switch (currentStep) {
                    case idle:
                        currentStep = ProcessStep.uploadSellaviaData;
                        break;

                    case uploadSellaviaData:
                        currentStep = ProcessStep.uploadNexoData;
                        break;
                    case uploadNexoData:
                        currentStep = ProcessStep.uploadDordelixData;
                        break;
                    case uploadDordelixData:
                        currentStep = ProcessStep.uploadBrivotecData;
                        break;
                    case uploadBrivotecData:
                        currentStep = ProcessStep.uploadWellingtonData;
                        break;
                    case uploadWellingtonData:
                        currentStep = ProcessStep.uploadWellingtonCommissionData;
                        break;
                    case uploadWellingtonCommissionData:
                        currentStep = ProcessStep.uploadWellingtonDevicePings;
                        break;
                    case uploadWellingtonDevicePings:
                        currentStep = ProcessStep.uploadBrivotecDevicePings;
                        break;
                    case uploadBrivotecDevicePings:
                        currentStep = ProcessStep.uploadNexoDevicePings;
                        break;
                    case uploadNexoDevicePings:
                        currentStep = ProcessStep.uploadSellaviaDevicePings;
                        break;
                    case uploadSellaviaDevicePings:
                        currentStep = ProcessStep.reschedule;
                        break;
                    // executeCurrentStep's reschedule case sets idle itself and posts nothing.
                    // This branch is taken only when nextStep runs while currentStep is still
                    // reschedule.
                    case reschedule:
                        currentStep = ProcessStep.idle;
                        break;
                    // Every ProcessStep value has a case above, so this branch is not reached with
                    // the current enum.
                    default:
                        break;
                }
                // Posting instead of calling executeCurrentStep directly lets the current
                // callback, often a task's onPostExecute, return before the next step begins.
                mHandler.post(executeCurrentStep);
            } else {
                // A failed check here is the normal way the chain halts after a logout. onDestroy
                // does nothing if the uploader is already stopped.
                onDestroy();
            }
        }
    };
    /**
     * Dispatches the step in currentStep. Each upload step starts an AsyncTask and returns at
     * once. The task's onPostExecute later decides whether to re-enter the same step or post
     * nextStep, so this runnable never advances the step itself except in the idle and reschedule
     * cases.
     */
    private Runnable executeCurrentStep = new Runnable() {
        @Override
        public void run() {
            // Refreshed at the start of each step, so startThread's ten-minute test measures time
            // since the last step began, not since the cycle began.
            lastActivity = Calendar.getInstance();
            if (canRunService(getService()) && isVHRunning()) {
                MyBugfender.Log.d(TAG, "executeCurrentStep > " + currentStep.toString(), 4);

                // Going through sendUpdate also refreshes lastActivity and writes the step name
                // and stored user name to the log.
                sendUpdate("Moving to step: " + currentStep.toString() + " | UserName : " + DPreferences.getUserName(getService()), true);

                switch (currentStep) {
                    case idle:
                        // On Marshmallow and later the wake lock is held per cycle: it is taken
                        // here at idle and released in the reschedule case. Before Marshmallow,
                        // onStartCommand takes it once and only onDestroy frees it. The
                        // power-state lines only log.
                        if (Utils.isMarshmallowAndOnwardOS()) {
                            acquireWakeLock();
                            MyBugfender.Log.d(TAG, "isDeviceIdleMode > " + getPowerManager().isDeviceIdleMode(), 4);
                            MyBugfender.Log.d(TAG, "isInteractive > " + getPowerManager().isInteractive(), 4);
                            MyBugfender.Log.d(TAG, "isPowerSaveMode > " + getPowerManager().isPowerSaveMode(), 4);
                        }
                        // This separate guard exists because isSustainedPerformanceModeSupported
                        // needs API level N.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            MyBugfender.Log.d(TAG, "isSustainedPerformanceModeSupported > " + getPowerManager().isSustainedPerformanceModeSupported(), 4);
                        }
                        // Login runs only when a network is present and the stored flag says a
                        // fresh login is needed. Otherwise the cycle advances at once. If the flag
                        // is still set because the network was missing, each upload step sees it
                        // and skips straight to nextStep, so the cycle runs through to reschedule
                        // without uploading.
                        if (Utils.isNetworkAvailable(getService()) && DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                            // AsyncAutoLogin posts nextStep itself on success and on most
                            // failures, so nothing is posted here. After a 401 it posts nothing
                            // and the chain ends.
                            new AsyncAutoLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                        }
                        break;
                    case uploadSellaviaData:
                        // Each data step's failure counter is zeroed only here, on entry to the
                        // step. Retries and follow-on records re-enter through the callUpload
                        // methods rather than through executeCurrentStep, so the count survives
                        // between attempts within one visit to the step.
                        FailureSellaviaDeviceDataSkipCount = 0;
                        callUploadSellaviaDeviceData();
                        break;
                    case uploadNexoData:
                        FailureNexoDeviceDataSkipCount = 0;
                        callUploadNexoDeviceData();
                        break;
                    case uploadDordelixData:
                        FailureDordelixDeviceDataSkipCount = 0;
                        callUploadDordelixDeviceData();
                        break;
                    case uploadBrivotecData:
                        FailureBrivotecDeviceDataSkipCount = 0;
                        callUploadBrivotecDeviceData();
                        break;
                    case uploadWellingtonData:
                        FailureWellingtonDeviceDataSkipCount = 0;
                        callUploadWellingtonDeviceData();
                        break;
                    case uploadWellingtonCommissionData:
                        FailureWDCommissionDataSkipCount = 0;
                        callUploadWDCommissionData();
                        break;
                    // Ping steps keep no failure counter. A failed ping run ends its step at once,
                    // and the remaining pings wait for a later cycle.
                    case uploadWellingtonDevicePings:
                        uploadWellingtonPing();
                        break;
                    case uploadBrivotecDevicePings:
                        uploadBrivotecPing();
                        break;
                    case uploadNexoDevicePings:
                        uploadNexoPing();
                        break;
                    case uploadSellaviaDevicePings:
                        uploadSellaviaPing();
                        break;
                    // End of a cycle. Nothing is posted, so the chain stops here until startThread
                    // runs again. Clearing isCycleActive with currentStep at idle is exactly the
                    // state startThread needs to begin the next cycle.
                    case reschedule:
                        currentStep = ProcessStep.idle;
                        isCycleActive = false;
                        if (Utils.isMarshmallowAndOnwardOS()) {
                            releaseWakeLock();
                        }
                        // The message records whether a network was present at the end, which
                        // tells apart a cycle that uploaded from one that skipped every step.
                        sendUpdate("ALL DATA UPLOADED Internet ON : " + Utils.isNetworkAvailable(getService()), true);
                        break;
                }
            } else {
                onDestroy();
            }
        }
    };
    /**
     * Consecutive failures within one visit to each data step. The tasks retry while the count is
     * at most 1, so a failing step gets one retry before it gives up and advances. A success
     * resets the count to 0.
     */
    private int FailureWellingtonDeviceDataSkipCount = 0;
    private int FailureWDCommissionDataSkipCount = 0;
    private int FailureSellaviaDeviceDataSkipCount = 0;
    private int FailureNexoDeviceDataSkipCount = 0;
    private int FailureDordelixDeviceDataSkipCount = 0;
    private int FailureBrivotecDeviceDataSkipCount = 0;

    /**
     * The constructor only stores the service. Nothing runs until onCreate, and doUpload calls
     * onCreate itself when the uploader is not running.
     */
    public VHDUProcessUtils(UploadDataService uploadDataService) {
        this.uploadDataService = uploadDataService;
    }

    /**
     * Both accessors return the same service object. The two names only show whether it is used as
     * a Context or as the service.
     */
    private Context getApplicationContext() {
        return uploadDataService;
    }

    private UploadDataService getService() {
        return uploadDataService;
    }

    /**
     * Does the one-time setup and starts the first cycle; a second call while running only logs.
     * The order matters: isVHRunning is set first because onStartCommand checks it, and the
     * handler and lastActivity must exist before onStartCommand runs startThread, which clones
     * lastActivity and posts to the handler.
     */
    public void onCreate() {
        MyBugfender.Log.d(TAG, "onCreate", 3);

        if (!isVHRunning()) {
            isVHRunning = true;
            initWakeLock();
            mHandler = new Handler(getService().getMainLooper());
            lastActivity = Calendar.getInstance();
            currentStep = ProcessStep.idle;

            // The Wi-Fi MAC is read once per start and reused by every upload task in later cycles
            // until the next onCreate.
            hubMacAddress = Utils.getWIFIMacAddress(getService());
            try {
                hubMacAddressHex = Utils.hexToBytes(hubMacAddress);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                hubMacAddressHex = new byte[]{};
            }

            // A failed lookup is only logged and leaves version null; startup carries on.
            try {
                version = getService().getPackageManager().getPackageInfo(getService().getPackageName(), 0).versionName;
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, "Version name not found", e);
            }

            // Reported before the Dordelix API and the first cycle exist, so this line appears in
            // the log even if the credential check then stops the uploader.
            sendUpdate("VH Service initialized", true);

            // Created before the first cycle, because the alarm upload in the Dordelix step uses
            // this instance.
            dordelixServerAPI = new DordelixServerAPI(getService());
            // If the stored credentials are incomplete, onStartCommand calls onDestroy. That
            // clears isVHRunning again, so the next doUpload retries onCreate.
            onStartCommand();
        } else {
            MyBugfender.Log.d(TAG, "onCreate VH Already Running", 4);
        }
    }

    /**
     * Second half of startup. On releases before Marshmallow the wake lock is taken once here and
     * stays held until onDestroy. On later releases the idle step takes it for each cycle instead.
     */
    private void onStartCommand() {
        if (!Utils.isMarshmallowAndOnwardOS())
            acquireWakeLock();

        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "onStartCommand isVHRunning :" + isVHRunning(), 4);
            sendUpdate("VH Service scheduled", true);
            // Run inline rather than posted; startThread itself only queues the idle step.
            startThread.run();
        } else {
            MyBugfender.Log.d(TAG, "onStartCommand canRunService is false Let's Stop Service", 4);
            onDestroy();
        }
    }

    public boolean isVHRunning() {
        return isVHRunning;
    }

    /**
     * Stops the uploader and returns it to the state onCreate expects.
     * removeCallbacksAndMessages(null) drops every queued runnable, but a background task already
     * running still reaches onPostExecute. Its nextStep or callUpload call then fails the
     * isVHRunning check and calls back here, where the guard turns the call into a no-op.
     */
    public void onDestroy() {
        if (isVHRunning()) {
            try {
                isVHRunning = false;

                // The lock is released on every Android version here, including the per-cycle lock
                // that reschedule would otherwise have freed.
                releaseWakeLock();
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                if (dordelixServerAPI != null) {
                    // The SDK object is released but the field is kept; the next onCreate replaces
                    // it with a new instance.
                    dordelixServerAPI.onDestroy();
                }

                // Reset so that a later onCreate and startThread begin from idle with no cycle
                // marked active.
                currentStep = ProcessStep.idle;
                isCycleActive = false;

                sendUpdate("Service stopped", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Repeated after the try, so the flag is false even if a step inside the block throws.
            isVHRunning = false;
        }
    }

    /**
     * Credential gate used by nextStep, executeCurrentStep and every step entry. It is true only
     * when the user name, password and token are all non-empty and the logout flag is clear.
     * Because it is static and synchronized, calls lock on the class. Example: after a 401,
     * AsyncAutoLogin sets the logout flag this method reads, so the next check made by doUpload or
     * a step fails.
     */
    public static final synchronized boolean canRunService(Context context) {
        return (!TextUtils.isEmpty(DPreferences.getUserName(context)) && !TextUtils.isEmpty(DPreferences.getPassword(context)) && !TextUtils.isEmpty(DPreferences.getBdToken(context)) && !DPreferences.getIsLogout(context));
    }

    /**
     * Entry point for a new cycle request. When running with valid credentials it defers to
     * startThread, which ignores the request if a cycle is in progress and not stalled. Otherwise
     * it calls onCreate, which starts only if the uploader is not already marked running.
     */
    public synchronized void doUpload() {
        if (canRunService(getService()) && isVHRunning()) {
            startThread.run();
        } else {
            MyBugfender.Log.d(TAG, "doUpload canRunService is false Let's Stop Service", 4);
            onCreate();
        }
    }

    /**
     * Builds the power manager and the single wake lock. On Marshmallow and later, when the
     * scan-wake preference is on, it uses a screen-dim lock with ACQUIRE_CAUSES_WAKEUP, which
     * turns the screen on when acquired. Every other case gets a partial lock that keeps only the
     * CPU running. The preference is read only here, so a change takes effect at the next
     * onCreate.
     */
    private void initWakeLock() {
        MyBugfender.Log.d(TAG, "initWakeLock", 4);
        mPowerManager = (PowerManager) getService().getSystemService(Context.POWER_SERVICE);
        if (Utils.isMarshmallowAndOnwardOS()) {
            if (DPreferences.getScanWakeWhileVHSession(getService())) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_TAG);
            } else {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
            }
        } else {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        }
    }

    /**
     * Lazy accessors: each builds both objects through initWakeLock when its own field is still
     * null.
     */
    private PowerManager getPowerManager() {
        if (mPowerManager == null) {
            initWakeLock();
        }
        return mPowerManager;
    }

    private PowerManager.WakeLock getWakeLock() {
        if (mWakeLock == null) {
            initWakeLock();
        }
        return mWakeLock;
    }

    /**
     * Acquires without a timeout, so the lock stays held until releaseWakeLock. The isHeld test
     * matters because wake locks are reference counted by default: two acquires would need two
     * releases, and the single release at reschedule or onDestroy would leave the lock held. Any
     * Throwable is swallowed, so a failed acquire does not stop the cycle.
     */
    private void acquireWakeLock() {
        MyBugfender.Log.d(TAG, "go for acquireWakeLock", 4);
        try {
            if (getWakeLock() != null) {
                if (getWakeLock().isHeld()) {
                    MyBugfender.Log.d(TAG, "WakeLock is Held", 4);
                } else {
                    getWakeLock().acquire();
                }
            }
        } catch (Throwable th) {
            // ignoring this exception
        }
    }

    /**
     * Releases only when the lock is held, since releasing an unheld reference-counted lock
     * throws. Any Throwable is swallowed so shutdown carries on.
     */
    private void releaseWakeLock() {
        MyBugfender.Log.d(TAG, "go for releaseWakeLock", 4);
        try {
            if (getWakeLock() != null) {
                if (getWakeLock().isHeld()) {
                    getWakeLock().release();
                }
            }
        } catch (Throwable th) {
            // ignoring this exception, probably wakeLock was already released
        }
    }

    /**
     * True only when the device supports Bluetooth LE and the adapter is on. The result is also
     * written to the log through sendUpdate.
     */
    private boolean isBluetoothOn() {
        boolean isBleOn = BluetoothUtils.isBluetoothLeSupported(getService()) && BluetoothUtils.isBluetoothOn(getService());
        sendUpdate("Bluetooth Is Enable : " + isBleOn, true);
        return isBleOn;
    }

    /**
     * Messages sent with showOnLog false are dropped here, so for them sendUpdate only refreshes
     * lastActivity.
     */
    private synchronized void showUpdateMessage(String message, boolean showOnLog) {
        if (showOnLog)
            uploadOnBugfender(message);
    }

    /**
     * Prefixes the message with the app version name when one is available, so log lines can be
     * matched to a build.
     */
    private synchronized void uploadOnBugfender(String message) {
        String applicationVersion = AppInfoUtils.getAppVersionName(getService());
        if (!TextUtils.isEmpty(applicationVersion)) {
            MyBugfender.Log.d(TAG, "Application Version: " + applicationVersion + ": " + message, 4);
        } else {
            MyBugfender.Log.d(TAG, message, 4);
        }
    }


    /**
     * Shared progress reporter, called from the main thread and from task background threads,
     * hence synchronized. Every call refreshes lastActivity, so a task that keeps reporting keeps
     * startThread's ten-minute timeout from firing. Four exact texts also set finalStatus before
     * logging. Any other text, including null or empty, is only logged.
     */
    public synchronized void sendUpdate(String message, boolean showOnLog) {
        lastActivity = Calendar.getInstance();
        if (!TextUtils.isEmpty(message)) {
            // Exact, case-sensitive matches. A text with extra words, such as a device id
            // appended, does not change finalStatus.
            if (message.equals("Connecting...")) {
                finalStatus = FinalStatus.Connecting;
                showUpdateMessage(message, showOnLog);
                return;
            }
            if (message.equals("Connection Failed")) {
                finalStatus = FinalStatus.ConnectionFailed;
                showUpdateMessage(message, showOnLog);
                return;
            }
            if (message.equals("Password Wrong")) {
                finalStatus = FinalStatus.PasswordWrong;
                showUpdateMessage(message, showOnLog);
                return;
            }
            if (message.equals("Forced To Disconnect")) {
                finalStatus = FinalStatus.ForcedToDisconnect;
                showUpdateMessage(message, showOnLog);
                return;
            }
        }
        showUpdateMessage(message, showOnLog);
    }

    /**
     * Records the latest upload outcome on the application object and refreshes the history screen
     * if one exists. Every call in this class passes isNeededToShow and isWifi as true and exactly
     * one of SerialNumber or MacAddress as non-null. A true isNeededToShow first resets the stored
     * state, then the new state is stored with the current time.
     */
    private synchronized void HistoryUploadProcess(boolean isNeededToShow, String SerialNumber, String MacAddress, String finalStatus, boolean isWifi) {
        melreTiaApp melreTiaApp = (melreTiaApp) getService().getApplicationContext();
        if (null != melreTiaApp) {
            if (isNeededToShow) {
                melreTiaApp.resetUploadState();
            }
            // The time is formatted as day-month-year with a 24-hour clock in the English locale.
            // If formatting throws, the empty string set here is stored instead.
            String currentDateTime = "";
            try {
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                currentDateTime = dateFormat.format(currentTime);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            melreTiaApp.setUploadState(isNeededToShow, SerialNumber, MacAddress, finalStatus, currentDateTime, isWifi);
        }
        // The history screen is reached through a static accessor and updated only when it
        // currently exists. The ping tasks reach this method from doInBackground, so this call can
        // come from a background thread.
        if (null != HistoryActivity.getHistoryActivity()) {
            HistoryActivity.getHistoryActivity().setUI();
        }
    }

    /**
     * Entry for the Wellington record step and for each re-entry after a record or a retry. The
     * pattern repeats in every step entry below. A failed credential check stops the uploader, and
     * a set login-required flag skips the step.
     */
    private void callUploadWellingtonDeviceData() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "callUploadWellingtonDeviceData", 4);
            // A set flag means auto-login did not succeed in this cycle, so no upload is attempted
            // and the chain moves on.
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            // If starting the task throws, for example because the executor rejects it, the step
            // advances so the chain does not stall.
            try {
                new UploadWellingtonDeviceData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadWellingtonDeviceData");
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * Reports one Wellington outcome through sendUpdate and HistoryUploadProcess. An empty message
     * falls back to the finalStatus name turned into sentence text, and a null or empty serial
     * number does nothing. Exceptions are logged and swallowed, so reporting cannot break the task
     * callback that called it.
     */
    private synchronized void WellingtonUploaded(String SerialNumber, boolean isUploaded, String message) {
        try {
            if (!TextUtils.isEmpty(SerialNumber)) {
                if (isUploaded) {
                    finalStatus = FinalStatus.DataUploaded;
                    if (TextUtils.isEmpty(message)) {
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        HistoryUploadProcess(true, SerialNumber, null, Utils.properCaseToSentence(finalStatus.toString()), true);
                    } else {
                        sendUpdate(message, true);
                        HistoryUploadProcess(true, SerialNumber, null, message, true);
                    }
                } else {
                    finalStatus = FinalStatus.DataUploadFailed;
                    HistoryUploadProcess(true, SerialNumber, null, Utils.properCaseToSentence(finalStatus.toString()), true);
                    if (TextUtils.isEmpty(message)) {
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        HistoryUploadProcess(true, SerialNumber, null, Utils.properCaseToSentence(finalStatus.toString()), true);
                    } else {
                        sendUpdate(message, true);
                        HistoryUploadProcess(true, SerialNumber, null, message, true);
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Entry for the commission-log step. It has the same guards as the Wellington data step, and a
     * failed start also advances.
     */
    private void callUploadWDCommissionData() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "callUploadWDCommissionData", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            try {
                new UploadWDCommissionData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadWDCommissionData");
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * Entry for the Wellington ping step, which the ping task re-enters while pings remain. It
     * uses the same skip and advance rules as the data steps.
     */
    private void uploadWellingtonPing() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "uploadWellingtonPing", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            try {
                new UploadWellingtonPingData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "uploadWellingtonPing");
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * Writes one ping as JSON to a new file under the storage path, named with the current
     * millisecond time, such as WDPingData_ followed by the millis and .json, and returns its
     * path. It returns null when the write reports failure or throws, and the ping task then makes
     * no request.
     */
    private String getWellingtonDevicePath(SqLiteWellingtonDevicePingModel sqLiteWellingtonDevicePingModel) {
        try {
            String strFilePath = DPreferences.getStoragePath(getService()) + File.separator + "WDPingData_" + System.currentTimeMillis() + ".json";
            if (Utils.WriteString(strFilePath, getWellingtonDeviceData(sqLiteWellingtonDevicePingModel))) {
                Log.i(TAG, "Wellington file path: " + strFilePath);
                return strFilePath;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Wraps a single ping in a one-element array under "Ping". A JSONException is printed and the
     * object built so far is returned, so a failure can yield "{}" or a body without the array.
     */
    private String getWellingtonDeviceData(SqLiteWellingtonDevicePingModel sqLiteWellingtonDevicePingModel) {

        JSONObject json = new JSONObject();
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject json1 = new JSONObject();
            json1.put("SerialNumber", sqLiteWellingtonDevicePingModel.getDeviceSerialNumber());
            json1.put("FirstSeen", sqLiteWellingtonDevicePingModel.getFirstSeen());
            json1.put("LastSeen", sqLiteWellingtonDevicePingModel.getLastSeen());
            // RSSI is sent with its sign flipped: a stored 65 goes out as -65, and a stored -65 as
            // 65. The same applies to the Sellavia, Nexo and Brivotec ping bodies.
            json1.put("Rssi", -sqLiteWellingtonDevicePingModel.getRssi());
            json1.put("Latitude", sqLiteWellingtonDevicePingModel.getLatitude());
            json1.put("Longitude", sqLiteWellingtonDevicePingModel.getLongitude());
            json1.put("Accuracy", sqLiteWellingtonDevicePingModel.getAccuracy());

            // One file holds exactly one ping, so each request carries a single entry even when
            // many pings are stored.
            jsonArray.put(json1);
            json.put("Ping", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Wellington file json: " + json.toString());
        return json.toString();
    }

    /**
     * Entry for the Sellavia record step, the first upload step after login.
     */
    private void callUploadSellaviaDeviceData() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "callUploadSellaviaDeviceData", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            try {
                UploadSellaviaDeviceData uploadSellaviaDeviceData = new UploadSellaviaDeviceData();
                // The HONEYCOMB branch exists because executeOnExecutor needs API 11. Older
                // releases fall back to execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    uploadSellaviaDeviceData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadSellaviaDeviceData");
                } else {
                    uploadSellaviaDeviceData.execute("UploadSellaviaDeviceData");
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * Sellavia outcome reporter, keyed by MAC address instead of serial number. It uses the same
     * message fallback and the same empty-key rule as WellingtonUploaded.
     */
    private synchronized void SellaviaUploaded(String macAddress, boolean isUploaded, String message) {
        try {
            if (!TextUtils.isEmpty(macAddress)) {
                if (isUploaded) {
                    finalStatus = FinalStatus.DataUploaded;
                    if (TextUtils.isEmpty(message)) {
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        HistoryUploadProcess(true, null, macAddress, Utils.properCaseToSentence(finalStatus.toString()), true);
                    } else {
                        sendUpdate(message, true);
                        HistoryUploadProcess(true, null, macAddress, message, true);
                    }
                } else {
                    finalStatus = FinalStatus.DataUploadFailed;
                    if (TextUtils.isEmpty(message)) {
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        HistoryUploadProcess(true, null, macAddress, Utils.properCaseToSentence(finalStatus.toString()), true);
                    } else {
                        sendUpdate(message, true);
                        HistoryUploadProcess(true, null, macAddress, message, true);
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Entry for the Sellavia ping step, the last upload step before reschedule.
     */
    private void uploadSellaviaPing() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "uploadSellaviaPing", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            try {
                new UploadSellaviaPingData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "uploadSellaviaPing");
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }


    /**
     * Sellavia counterpart of getWellingtonDevicePath, using the "TCPingData_" prefix. It returns
     * null when the file cannot be written.
     */
    private String getSellaviaDevicePath(SqLiteSellaviaDevicePingModel sqLiteSellaviaDevicePingModel) {
        try {
            String strFilePath = DPreferences.getStoragePath(getService()) + File.separator + "TCPingData_" + System.currentTimeMillis() + ".json";
            if (Utils.WriteString(strFilePath, getSellaviaDeviceData(sqLiteSellaviaDevicePingModel))) {
                Log.i(TAG, "SellaviaBeacon file path: " + strFilePath);
                return strFilePath;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Builds the same one-ping body as the Wellington builder, but identifies the device by
     * MacAddress instead of SerialNumber.
     */
    private String getSellaviaDeviceData(SqLiteSellaviaDevicePingModel sqLiteSellaviaDevicePingModel) {

        JSONObject json = new JSONObject();
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject json1 = new JSONObject();
            json1.put("MacAddress", sqLiteSellaviaDevicePingModel.getDeviceMacAddress());
            json1.put("FirstSeen", sqLiteSellaviaDevicePingModel.getFirstSeen());
            json1.put("LastSeen", sqLiteSellaviaDevicePingModel.getLastSeen());
            json1.put("Rssi", -sqLiteSellaviaDevicePingModel.getRssi());
            json1.put("Latitude", sqLiteSellaviaDevicePingModel.getLatitude());
            json1.put("Longitude", sqLiteSellaviaDevicePingModel.getLongitude());
            json1.put("Accuracy", sqLiteSellaviaDevicePingModel.getAccuracy());

            jsonArray.put(json1);
            json.put("Ping", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "SellaviaBeacon file json: " + json.toString());
        return json.toString();
    }

    /**
     * Entry for the Nexo record step. It has the same skip, start and fallback rules as the
     * Sellavia step.
     */
    private void callUploadNexoDeviceData() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "callUploadNexoDeviceData", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            try {
                UploadNexoDeviceData uploadNexoDeviceData = new UploadNexoDeviceData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    uploadNexoDeviceData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadNexoDeviceData");
                } else {
                    uploadNexoDeviceData.execute("UploadNexoDeviceData");
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * The body is posted to the handler, so it runs on the main thread after
     * callUploadDordelixDeviceData returns. ClientSettings is refreshed from stored preferences
     * before each attempt. The result is only logged and does not affect the step or its retry
     * counter.
     */
    private void callUploadDordelixDeviceAlarmData() {
        // Each call queues one attempt. A Dordelix step that goes through several records, or
        // retries one, therefore queues several alarm uploads, each gated by
        // isDeviceAlarmDataAvailableForUpload.
        mHandler.post(() -> {
                    try {
                        ClientSettings.getInstance().setVisionUrl(Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService())));
                        ClientSettings.getInstance().setVisionUserName(DPreferences.getUserName(getService()));
                        ClientSettings.getInstance().setVisionAccess(DPreferences.getBdToken(getService()));
                        // No request is made unless the API object exists and reports pending
                        // alarm data.
                        if (dordelixServerAPI != null && dordelixServerAPI.isDeviceAlarmDataAvailableForUpload()) {
                            dordelixServerAPI.uploadDeviceAlarmData(new WSStringProgressCallback() {
                                @Override
                                public void onProgress(long bytesWritten, String percentage) {
                                    MyBugfender.Log.d(TAG, "Dordelix Alarm Upload : " + bytesWritten + " " + percentage, 2);
                                }

                                @Override
                                public void onSuccess(com.dordelix.sdk.model.HttpModel response) {
                                    // A null or unsuccessful reply is neither logged as success
                                    // nor retried here; a later Dordelix step entry queues a fresh
                                    // attempt.
                                    if (response != null && response.isSuccess()) {
                                        MyBugfender.Log.d(TAG, "Dordelix Alarm Data Uploaded", 2);
                                    }
                                }

                                @Override
                                public void onFailure(String responseString, int statusCode, Exception throwable) {
                                    MyBugfender.Log.e(TAG, "Dordelix Alarm Data Upload Failure StatusCode : " + statusCode + " Message : " + responseString, 2);
                                }
                            });
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
        );
    }

    /**
     * Entry for the Dordelix record step. Unlike the other data steps, each entry also queues an
     * alarm upload, and entries happen once per record and once per retry.
     */
    private void callUploadDordelixDeviceData() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "callUploadDordelixDeviceData", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            // The alarm upload is queued before the data task starts and runs independently. Its
            // outcome neither holds up nor changes the Dordelix step.
            callUploadDordelixDeviceAlarmData();
            try {
                UploadDordelixDeviceData uploadDordelixDeviceData = new UploadDordelixDeviceData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    uploadDordelixDeviceData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadDordelixDeviceData");
                } else {
                    uploadDordelixDeviceData.execute("UploadDordelixDeviceData");
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * Used for both Dordelix and Nexo records and Nexo pings, keyed by serial number. A null or
     * empty serial does nothing.
     */
    private synchronized void DordelixUploaded(String SerialNumber, boolean isUploaded, String message) {
        try {
            if (!TextUtils.isEmpty(SerialNumber)) {
                if (isUploaded) {
                    finalStatus = FinalStatus.DataUploaded;
                    if (TextUtils.isEmpty(message)) {
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        HistoryUploadProcess(true, SerialNumber, null, Utils.properCaseToSentence(finalStatus.toString()), true);
                    } else {
                        sendUpdate(message, true);
                        HistoryUploadProcess(true, SerialNumber, null, message, true);
                    }
                } else {
                    finalStatus = FinalStatus.DataUploadFailed;
                    if (TextUtils.isEmpty(message)) {
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        HistoryUploadProcess(true, SerialNumber, null, Utils.properCaseToSentence(finalStatus.toString()), true);
                    } else {
                        sendUpdate(message, true);
                        HistoryUploadProcess(true, SerialNumber, null, message, true);
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Entry for the Nexo ping step, re-entered by its task while pings remain.
     */
    private void uploadNexoPing() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "uploadNexoPing", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            try {
                new UploadNexoPingData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "uploadNexoPing");
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * Nexo ping file writer with the "ND_" prefix. It returns null when the file cannot be
     * written.
     */
    private String getNexoDevicePingPath(SqLiteNexoDevicePingModel sqLiteNexoDevicePingModel) {
        try {
            String strFilePath = DPreferences.getStoragePath(getService()) + File.separator + "ND_" + System.currentTimeMillis() + ".json";
            if (Utils.WriteString(strFilePath, getNexoDevicePingData(sqLiteNexoDevicePingModel))) {
                Log.i(TAG, "Nexo file path: " + strFilePath);
                return strFilePath;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Nexo ping body, keyed by SerialNumber like the Wellington one.
     */
    private String getNexoDevicePingData(SqLiteNexoDevicePingModel sqLiteNexoDevicePingModel) {

        JSONObject json = new JSONObject();
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject json1 = new JSONObject();
            json1.put("SerialNumber", sqLiteNexoDevicePingModel.getDeviceSerialNumber());
            json1.put("FirstSeen", sqLiteNexoDevicePingModel.getFirstSeen());
            json1.put("LastSeen", sqLiteNexoDevicePingModel.getLastSeen());
            json1.put("Rssi", -sqLiteNexoDevicePingModel.getRssi());
            json1.put("Latitude", sqLiteNexoDevicePingModel.getLatitude());
            json1.put("Longitude", sqLiteNexoDevicePingModel.getLongitude());
            json1.put("Accuracy", sqLiteNexoDevicePingModel.getAccuracy());

            jsonArray.put(json1);
            json.put("Ping", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Nexo file json: " + json.toString());
        return json.toString();
    }

    /**
     * Entry for the Brivotec record step. It has the same skip, start and fallback rules as the
     * Sellavia step.
     */
    private void callUploadBrivotecDeviceData() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "callUploadBrivotecDeviceData", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            try {
                UploadBrivotecDeviceData uploadBrivotecDeviceData = new UploadBrivotecDeviceData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    uploadBrivotecDeviceData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadBrivotecDeviceData");
                } else {
                    uploadBrivotecDeviceData.execute("UploadBrivotecDeviceData");
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * Brivotec counterpart of SellaviaUploaded, keyed by MAC address. A null or empty MAC does nothing.
     */
    private synchronized void BrivotecUploaded(String macAddress, boolean isUploaded, String message) {
        try {
            if (!TextUtils.isEmpty(macAddress)) {
                if (isUploaded) {
                    finalStatus = FinalStatus.DataUploaded;
                    if (TextUtils.isEmpty(message)) {
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        HistoryUploadProcess(true, null, macAddress, Utils.properCaseToSentence(finalStatus.toString()), true);
                    } else {
                        sendUpdate(message, true);
                        HistoryUploadProcess(true, null, macAddress, message, true);
                    }
                } else {
                    finalStatus = FinalStatus.DataUploadFailed;
                    if (TextUtils.isEmpty(message)) {
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        HistoryUploadProcess(true, null, macAddress, Utils.properCaseToSentence(finalStatus.toString()), true);
                    } else {
                        sendUpdate(message, true);
                        HistoryUploadProcess(true, null, macAddress, message, true);
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Entry for the Brivotec ping step, re-entered by its task while pings remain.
     */
    private void uploadBrivotecPing() {
        if (canRunService(getService()) && isVHRunning()) {
            MyBugfender.Log.d(TAG, "uploadBrivotecPing", 4);
            if (DPreferences.getIsUnauthorizedLoginRequired(getService())) {
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                return;
            }
            try {
                new UploadBrivotecPingData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "uploadBrivotecPing");
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        } else {
            onDestroy();
        }
    }

    /**
     * Brivotec counterpart, using the "CDPingData_" prefix. It returns null when the file cannot be
     * written.
     */
    private String getBrivotecDevicePath(SqLiteBrivotecDevicePingModel sqLiteBrivotecDevicePingModel) {
        try {
            String strFilePath = DPreferences.getStoragePath(getService()) + File.separator + "CDPingData_" + System.currentTimeMillis() + ".json";
            if (Utils.WriteString(strFilePath, getBrivotecDeviceData(sqLiteBrivotecDevicePingModel))) {
                Log.i(TAG, "Brivotec file path: " + strFilePath);
                return strFilePath;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Brivotec ping body, keyed by MacAddress like the Sellavia one.
     */
    private String getBrivotecDeviceData(SqLiteBrivotecDevicePingModel sqLiteBrivotecDevicePingModel) {

        JSONObject json = new JSONObject();
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject json1 = new JSONObject();
            json1.put("MacAddress", sqLiteBrivotecDevicePingModel.getDeviceMacAddress());
            json1.put("FirstSeen", sqLiteBrivotecDevicePingModel.getFirstSeen());
            json1.put("LastSeen", sqLiteBrivotecDevicePingModel.getLastSeen());
            json1.put("Rssi", -sqLiteBrivotecDevicePingModel.getRssi());
            json1.put("Latitude", sqLiteBrivotecDevicePingModel.getLatitude());
            json1.put("Longitude", sqLiteBrivotecDevicePingModel.getLongitude());
            json1.put("Accuracy", sqLiteBrivotecDevicePingModel.getAccuracy());

            jsonArray.put(json1);
            json.put("Ping", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Brivotec file json: " + json.toString());
        return json.toString();
    }

    /**
     * Formats epoch milliseconds in UTC as year-month-day with a 12-hour clock and an English
     * AM/PM marker. For example, an instant at 13:05:09 UTC comes out as 01:05:09 PM. The value is
     * logged before and after formatting.
     */
    private String getDateInFormat(long timeInMilli) {
        Log.i(TAG, "timeIn Mille" + timeInMilli);
        String requiredFormat = "yyyy-MM-dd hh:mm:ss a";
        Date date = new Date(timeInMilli);
        SimpleDateFormat dateFormat = new SimpleDateFormat(requiredFormat, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Log.i(TAG, "timeIn Mille" + dateFormat.format(date));
        return dateFormat.format(date);
    }

    private synchronized void updateVirtualHubStatus(SmartDevice smartDevice, String status) {
        VirtualHubUpdateData virtualHubUpdateData = new VirtualHubUpdateData();
        virtualHubUpdateData.DeviceStatus = status;
    }

    public enum ProcessStep {
        idle, uploadSellaviaData, uploadNexoData, uploadDordelixData, uploadBrivotecData, uploadWellingtonData, uploadWellingtonCommissionData, uploadWellingtonDevicePings, uploadBrivotecDevicePings, uploadNexoDevicePings, uploadSellaviaDevicePings, reschedule
    }

    /**
     * Status names that the *Uploaded helpers turn into message text with
     * Utils.properCaseToSentence when no explicit message is given. sendUpdate sets four of them
     * from exact message texts.
     */
    private enum FinalStatus {
        IdentifierUpdated, IdentifierUpdatingFailed, Connecting, Connected,

        @SuppressWarnings("unused")
        Downloading, EraseData, EraseDataFailed,
        DFUScanStart, DataAndImageDownloadedAndClockSet, DataDownloadedButImageDownloadFailedAndClockSet,
        DataDownloadFailedButImageDownloadedAndClockSet, DataDownloadFailedAndImageDownloadFailedButClockSet,
        DataDownloadedAndClockSet, DataDownloadedFailedButClockSet, ImageDownloadedAndClockSet,
        ImageDownloadedFailedButClockSet, SkippedNoDataAndImageButClockSet, DataAndImageDownloadedButClockNotSet,
        DataDownloadedButImageDownloadFailedAndClockNotSet, DataDownloadFailedButImageDownloadedAndClockNotSet,
        DataDownloadFailedAndImageDownloadFailedAndClockNotSet, DataDownloadedButClockNotSet,
        DataDownloadFailedAndClockNotSet, ImageDownloadedButClockNotSet, ImageDownloadFailedAndClockNotSet,
        SkippedNoDataAndImageAlsoClockNotSet, RemoteCommandExecuted, RemoteCommandExecutionFailed,
        FetchCommandFailed, DataDownloaded, DataDownloadFailed, DataUploaded, DataUploadFailed, ConnectionFailed,
        PasswordWrong, SkippedDueToDistance, SavePing, SkippedNoData, ImageUploaded, ImageUploadFailed,
        ImageDownload, ImageDownloadFailed, ForcedToDisconnect
    }

    /**
     * Refreshes the session before the uploads. doInBackground runs on the thread pool and returns
     * the raw reply. onPostExecute, on the main thread, stores what the reply gives and decides
     * whether the chain goes on.
     */
    private class AsyncAutoLogin extends AsyncTask<Void, Void, HttpModel> {


        @Override
        protected HttpModel doInBackground(Void... voids) {
            MyBugfender.Log.d(TAG, "autoLogin", 4);
            // Login body: stored credentials, the current Wi-Fi MAC, fixed flags, and device info
            // with the last known location. gwMAC is read fresh here rather than taken from
            // hubMacAddress.
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("bdId", DPreferences.getUserName(getService()));
            paramsMap.put("password", DPreferences.getPassword(getService()));
            paramsMap.put("gwMAC", Utils.getWIFIMacAddress(getService()));
            paramsMap.put("gwRegFlag", false);
            paramsMap.put("UseClientTokenLimit", true);
            paramsMap.put("limit", 1);
            paramsMap.put("AppInfo", AppInfoUtils.buildDeviceInfoJson(getService(), GetLocationUtils.getLatitudeText(getService()), GetLocationUtils.getLongitudeText(getService())));

            // The base URL is chosen by the stored prefix index. Every upload task repeats the
            // same lookup, so a changed index takes effect at the next request.
            String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
            return new VHApiCallbackImpl(strBaseUrl, getService()).callLogin(strBaseUrl, paramsMap);
        }

        @Override
        protected void onPostExecute(HttpModel httpModel) {
            super.onPostExecute(httpModel);
            // Marks activity as soon as the reply arrives, whatever its outcome.
            lastActivity = Calendar.getInstance();
            boolean isSuccess = false;
            if (httpModel != null) {
                // Only a 200 whose body is JSON with success true counts as a login. A 200 with an
                // empty body, no success key, success false or unparseable JSON falls through to
                // the failure path below and still advances.
                if (httpModel.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        if (!TextUtils.isEmpty(httpModel.getResponse())) {
                            JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                            if (jsonObject.has("success")) {
                                isSuccess = jsonObject.optBoolean("success");
                                if (isSuccess) {
                                    // Clearing this flag lets the upload steps run; while it stays
                                    // set, each step skips straight to nextStep.
                                    DPreferences.setIsUnauthorizedLoginRequired(getService(), false);
                                    // The shared credentials object is rebuilt from the stored
                                    // user name, password and prefix index after each successful
                                    // login.
                                    Common.harborCredentials = new HarborCredentials(DPreferences.getUserName(getService()), DPreferences.getPassword(getService()), DPreferences.getPrefix_Index(getService()));
                                    DPreferences.setIsStop(getService(), false);

                                    boolean hasConfigurationModule = false;
                                    if (jsonObject.has("HasConfigurationModule")) {
                                        hasConfigurationModule = jsonObject.optBoolean("HasConfigurationModule", false);
                                    }
                                    // Missing fields fall back to defaults and are still stored:
                                    // userId 0 and an empty token string.
                                    int userId = 0;
                                    if (jsonObject.has("userId")) {
                                        userId = jsonObject.optInt("userId", 0);
                                    }

                                    String BearerToken = "";
                                    if (jsonObject.has("bdToken")) {
                                        BearerToken = jsonObject.optString("bdToken");
                                    }

                                    DPreferences.setUserId(getService(), userId);
                                    DPreferences.setLastLogin(getService());
                                    DPreferences.setBdToken(getService(), BearerToken);

                                    if (jsonObject.has("isLimitLocation")) {
                                        DPreferences.setIsLimitLocation(getService(), jsonObject.optBoolean("isLimitLocation"));
                                    }
                                    // The device code and client code are always written, as empty
                                    // strings when the reply lacks them, so values from an earlier
                                    // login are overwritten.
                                    try {
                                        Integer clientId = 0;
                                        String thirdPartyDeviceCode = "";
                                        String clientCode = "";
                                        if (jsonObject.has("ThirdPartyDeviceCode")) {
                                            thirdPartyDeviceCode = jsonObject.optString("ThirdPartyDeviceCode", "");
                                        }
                                        DPreferences.setThirdPartyDeviceCode(getService(), thirdPartyDeviceCode);
                                        if (jsonObject.has("ClientCode")) {
                                            clientCode = jsonObject.optString("ClientCode", "");
                                        }
                                        DPreferences.setClientCode(getService(), clientCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    MyBugfender.Log.d(TAG, "Next Step Execute Auto Login Success", 3);
                                    // Success continues the cycle from idle to the first upload
                                    // step.
                                    mHandler.post(nextStep);

                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (httpModel.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    DPreferences.setIsLogout(getService(), true);
                    DPreferences.setIsStop(getService(), true);
                    LocalBroadcastManager.getInstance(getService()).sendBroadcast((new Intent("com.melretia.vhlite.manager.StopLoginAction")));
                    LocalBroadcastManager.getInstance(getService()).sendBroadcast((new Intent("vhlite.VH.Stop.Action")));
                    LocalBroadcastManager.getInstance(getService()).sendBroadcast((new Intent(VH_DATAUPLOAD_STOP_ACTION)));
                    LocalBroadcastManager.getInstance(getService()).sendBroadcast((new Intent("com.melretia.vhlite.manager.UserInvalidAction")));
                    isCycleActive = false;
                    return;
                }
            }
            // Any other outcome, including a null reply, a status other than 200 or 401, or a
            // failed parse, still advances. The login-required flag stays set, so every upload
            // step in this cycle skips and the cycle runs through to reschedule. The next cycle's
            // idle step tries the login again when a network is present.
            MyBugfender.Log.d(TAG, "Next Step Execute Auto Login Failure", 3);
            mHandler.post(nextStep);
        }
    }

    /**
     * Uploads one stored Wellington record per run. list and DeviceSerialNumber are written in
     * doInBackground and read in onPostExecute, which AsyncTask runs afterwards. A true result
     * means the record was consumed and the next one should follow. False means a retry or the end
     * of the step.
     */
    private class UploadWellingtonDeviceData extends AsyncTask<String, String, Boolean> {

        /**
         * Starts empty, so when the network check fails before any query, onPostExecute sees size
         * 0 and advances without counting a failure.
         */
        private List<SqLiteWellingtonModel> list = new ArrayList<>();
        private String DeviceSerialNumber = null;

        @Override
        protected Boolean doInBackground(String... params) {
            // Set from the background thread at the start of each run, so a step that moves
            // through many records keeps lastActivity fresh.
            lastActivity = Calendar.getInstance();
            long startTime = System.currentTimeMillis();
            if (Utils.isNetworkAvailable(getService())) {
                SqLiteWellingtonModel sqLiteWellingtonModel = null;
                int statusCode = 0;
                try {
                    // Only the first row returned is handled. Each success re-enters the step for
                    // the next row, so a table of n records takes at least n runs.
                    list = new SqLiteWellingtonModel().list(getService(), 1);
                    if (list.size() <= 0)
                        return false;

                    sqLiteWellingtonModel = list.get(0);
                    DeviceSerialNumber = sqLiteWellingtonModel.getDeviceSerialNumber();

                    sendUpdate("Uploading Wellington Data ID : " + sqLiteWellingtonModel.getId() + " DeviceSerialNumber : " + sqLiteWellingtonModel.getDeviceSerialNumber(), true);

                    String strBaseUrl = com.zendeto.androidlelibrary.config.Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                    VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                    VHCommonApi vhCommonApi = new VHCommonApi();
                    Map<String, RequestBody> partMap = new HashMap<>();
                    // LastEventsAndStatsTimestamp comes from the record when it has one. Otherwise
                    // it comes from Utils.getSqLiteDataLastEventTime, looked up by serial number,
                    // and the part is left out if that is empty too.
                    if (TextUtils.isEmpty(sqLiteWellingtonModel.getLastEventsAndStatsTimestamp())) {
                        String lastEventsAndStatsTimestamp = Utils.getSqLiteDataLastEventTime(getApplicationContext(), null, sqLiteWellingtonModel.getDeviceSerialNumber()).getLastRecordEventTime();
                        if (!TextUtils.isEmpty(lastEventsAndStatsTimestamp)) {
                            partMap.put("LastEventsAndStatsTimestamp", vhApiCallbackImpl.createStringPart(lastEventsAndStatsTimestamp));
                        }
                    } else {
                        partMap.put("LastEventsAndStatsTimestamp", vhApiCallbackImpl.createStringPart(sqLiteWellingtonModel.getLastEventsAndStatsTimestamp()));
                    }
                    HttpModel httpModel = null;
                    // The flag picks the last argument of getUploadThirdPartyDeviceDataResponse: a
                    // getIsUnEncrypted() of 1 sends 0, and any other value sends 1. Sellavia and
                    // Brivotec use the same mapping.
                    if(sqLiteWellingtonModel.getIsUnEncrypted() == 1) {
                        httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadWellingtonDeviceData", getService(), DeviceSerialNumber, vhApiCallbackImpl, hubMacAddress, sqLiteWellingtonModel.getJSONFilePath(getApplicationContext()), partMap, 0);
                    }else {
                        httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadWellingtonDeviceData", getService(), DeviceSerialNumber, vhApiCallbackImpl, hubMacAddress, sqLiteWellingtonModel.getJSONFilePath(getApplicationContext()), partMap, 1);

                    }
                    // No reply counts as a failure and keeps the record for the retry.
                    if (httpModel == null) {
                        return false;
                    }
                    statusCode = httpModel.getStatusCode();

                    // Outcome rules: a 200 with success true or false, and status -1, consume the
                    // record and return true. A 200 with an empty body or no success key, any
                    // other status, or an exception return false and keep the record.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        if (TextUtils.isEmpty(httpModel.getResponse())) {
                            return false;
                        }

                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                        if (!jsonObject.has("success"))
                            return false;

                        boolean isSucess = jsonObject.optBoolean("success");
                        if (isSucess) {
                            // On success, a history row is written without a failure reason, then
                            // the record and, if it has one, its JSON file are deleted.
                            String filePath = sqLiteWellingtonModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded Wellington Data ID : " + sqLiteWellingtonModel.getId() + " DeviceSerialNumber : " + sqLiteWellingtonModel.getDeviceSerialNumber() + " Successfully", true);

                            setWellingtonLogHistory(sqLiteWellingtonModel, startTime, null);

                            sendUpdate("Deleting Wellington Uploaded Device Data : " + sqLiteWellingtonModel.getDeviceSerialNumber(), false);
                            sqLiteWellingtonModel.delete(getService());

                            if (!TextUtils.isEmpty(filePath)) {
                                FileUtils.deleteFile(new File(filePath), "Deleting Wellington Uploaded JSON File : " + sqLiteWellingtonModel.getDeviceSerialNumber());
                            }

                            return true;


                        } else {
                            // A rejection is still final. It is logged with the status and the
                            // full reply, and the record and file are deleted, so the step moves
                            // on to the next record instead of retrying this one.
                            String failureMessage = "";
                            if (jsonObject.has("message"))
                                failureMessage = jsonObject.optString("message", "");
                            setWellingtonLogHistory(sqLiteWellingtonModel, startTime, statusCode + " " + httpModel.getResponse());
                            String filePath = sqLiteWellingtonModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded Wellington Data ID : " + sqLiteWellingtonModel.getId() + " DeviceSerialNumber : " + sqLiteWellingtonModel.getDeviceSerialNumber() + " Message : " + failureMessage, true);

                            sendUpdate("Deleting Wellington Uploaded Device Data : " + sqLiteWellingtonModel.getDeviceSerialNumber(), false);
                            sqLiteWellingtonModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                FileUtils.deleteFile(new File(filePath), "Deleting Wellington Uploaded JSON File : " + sqLiteWellingtonModel.getDeviceSerialNumber());
                            }
                            return true;
                        }
                    } else if (statusCode == -1) {
                        setWellingtonLogHistory(sqLiteWellingtonModel, startTime, statusCode + " " + httpModel.getResponse());
                        sendUpdate("Deleting Wellington Uploaded Device Data : " + sqLiteWellingtonModel.getDeviceSerialNumber(), false);
                        sqLiteWellingtonModel.delete(getApplicationContext());
                        return true;
                    } else {
                        String message = "";
                        if (httpModel.getException() != null) {
                            message = httpModel.getException().getMessage();
                        }
                        setWellingtonLogHistory(sqLiteWellingtonModel, startTime, statusCode + " " + message);
                    }
                } catch (Exception e) {
                    // statusCode is still 0 if the exception came before a reply, so the history
                    // row then starts with "0". The record is kept for the retry.
                    MyBugfender.Log.e(TAG, "Error uploading Wellington data", e);
                    sendUpdate("Error uploading Wellington data " + e.toString(), false);
                    if (sqLiteWellingtonModel != null) {
                        String exceptionMessage = "Error uploading Wellington data" + e.getMessage();
                        setWellingtonLogHistory(sqLiteWellingtonModel, startTime, statusCode + " " + exceptionMessage);
                    }
                }
            }
            return false;
        }

        /**
         * Writes one SqLiteLogHistory row. It holds the upload start and finish as millisecond
         * strings, the failure reason only when non-empty, the download times and reason carried
         * over from the record, and the current user id. A stored device type of 0 is recorded as
         * BLETYPE.WELLINGTON_DEVICE.
         */
        private void setWellingtonLogHistory(SqLiteWellingtonModel sqLiteWellingtonModel, long startTime, String failureMessage) {

            if (sqLiteWellingtonModel != null) {
                SqLiteLogHistory sqLiteLogHistory = new SqLiteLogHistory();
                sqLiteLogHistory.setUploadStartTime(String.valueOf(startTime));
                sqLiteLogHistory.setUploadFinishTime(String.valueOf(System.currentTimeMillis()));
                if (!TextUtils.isEmpty(failureMessage)) {
                    sqLiteLogHistory.setUploadFailureReason(failureMessage);
                }
                sqLiteLogHistory.setSerialNumber(sqLiteWellingtonModel.getDeviceSerialNumber());
                sqLiteLogHistory.setDeviceType((sqLiteWellingtonModel.getDeviceType() == 0 ? SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId() : sqLiteWellingtonModel.getDeviceType()));
                sqLiteLogHistory.setDownloadStartTime(sqLiteWellingtonModel.getDownloadStartTime());
                sqLiteLogHistory.setDownloadFinishTime(sqLiteWellingtonModel.getDownloadFinishTime());
                sqLiteLogHistory.setDownloadFailureReason(sqLiteWellingtonModel.getDownloadFailureReason());
                sqLiteLogHistory.setUserId(DPreferences.getUserId(getService()));
                sqLiteLogHistory.setDeviceSubType(sqLiteWellingtonModel.getDeviceSubType());
                sqLiteLogHistory.save(getService());
            }
        }

        /**
         * Runs on the main thread. A success resets the counter and re-enters the step for the
         * next record. A failure with a record counts: count 1 reports and retries the step, count
         * 2 reports and advances. Example: a record fails (count 1, retry), then fails again
         * (count 2, advance). Had the retry succeeded, the count would go back to 0. With no
         * record at all, the step advances without counting.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            lastActivity = Calendar.getInstance();

            if (isSucess) {
                FailureWellingtonDeviceDataSkipCount = 0;
                WellingtonUploaded(DeviceSerialNumber, true, "Wellington Data Uploaded");
                callUploadWellingtonDeviceData();
                return;
            } else {
                if (list.size() > 0) {
                    FailureWellingtonDeviceDataSkipCount++;
                    MyBugfender.Log.d(TAG, "Failure WellingtonDeviceData Skip Count : " + FailureWellingtonDeviceDataSkipCount, 4);
                    if (FailureWellingtonDeviceDataSkipCount <= 1) {
                        WellingtonUploaded(DeviceSerialNumber, false, "Wellington Data Upload Failure Retry " + FailureWellingtonDeviceDataSkipCount + " Time");
                        callUploadWellingtonDeviceData();
                        return;
                    } else {
                        WellingtonUploaded(DeviceSerialNumber, false, "Wellington Data Upload Failure");
                    }
                }
            }
            // A mismatch is only logged; the chain still advances.
            if (currentStep != ProcessStep.uploadWellingtonData) {
                MyBugfender.Log.d(TAG, "Invalid step", 4);
            }

            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute", 4);

        }
    }

    /**
     * Sends one commission log row per run, chosen with isUploaded = 0, to the commission-status
     * endpoint. Rows are marked uploaded and saved instead of deleted, so that filter is what
     * keeps a row from being sent twice.
     */
    private class UploadWDCommissionData extends AsyncTask<String, String, Boolean> {

        private List<SqLiteCommissionLog> list = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(getService())) {
                SqLiteCommissionLog sqLiteCommissionLog = null;
                try {
                    SqLiteCommissionLog sqLiteCommissionLog1 = new SqLiteCommissionLog();
                    // Unlike the record tables, this query filters on the upload flag, because
                    // uploaded rows stay in the table.
                    list = sqLiteCommissionLog1.list(getService(), 1, "isUploaded = 0", new String[0]);
                    if (list.size() <= 0)
                        return false;

                    sqLiteCommissionLog = list.get(0);

                    sendUpdate("Uploading WD Commission Data ID : " + sqLiteCommissionLog.getId() + " NonCommissionSN : " + sqLiteCommissionLog.getNonCommissionSN(), true);
                    String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                    VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                    Map<String, Object> paramsMap = new HashMap<>();
                    // The token goes in the request body here, unlike the file uploads, and the
                    // stored 1 or 0 for isSuccess becomes a JSON boolean.
                    paramsMap.put("bdToken", DPreferences.getBdToken(getService()));
                    paramsMap.put("nonCommissionDeviceSerial", sqLiteCommissionLog.getNonCommissionSN());
                    paramsMap.put("commissionDeviceSerial", sqLiteCommissionLog.getCommissionSN());
                    paramsMap.put("bottlerCode", sqLiteCommissionLog.getBottlerCode());
                    paramsMap.put("changedOn", sqLiteCommissionLog.getChangedOn());
                    paramsMap.put("isSuccess", (sqLiteCommissionLog.getIsSuccess() == 1 ? true : false));

                    // A null reply returns false and leaves the row pending for the retry.
                    HttpModel httpModel = vhApiCallbackImpl.callSmartDeviceCommissionStatus(strBaseUrl, paramsMap);
                    if (httpModel == null)
                        return false;

                    int statusCode = httpModel.getStatusCode();

                    // Only a 200 with success true counts. Any other status, an empty body, a
                    // missing key, success false or an exception returns false, and nothing is
                    // changed, so the row stays pending.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        if (TextUtils.isEmpty(httpModel.getResponse()))
                            return false;

                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                        if (!jsonObject.has("success"))
                            return false;

                        boolean isSucess = jsonObject.optBoolean("success");
                        if (isSucess) {
                            sendUpdate("Uploaded WD Commission Data ID : " + sqLiteCommissionLog.getId() + " NonCommissionSN : " + sqLiteCommissionLog.getNonCommissionSN() + " Successfully", true);
                            sqLiteCommissionLog.setIsUploaded(1);
                            sqLiteCommissionLog.save(getService());
                            // Reported through the Wellington reporter, keyed by the commission
                            // serial number rather than the non-commission one.
                            WellingtonUploaded(sqLiteCommissionLog.getCommissionSN(), true, "Uploaded WD Commission Data ID : " + sqLiteCommissionLog.getId() + " NonCommissionSN : " + sqLiteCommissionLog.getNonCommissionSN() + " Successfully");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Error uploading WD Commission data", e);
                    sendUpdate("Error uploading WD Commission data " + e.toString(), false);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            lastActivity = Calendar.getInstance();

            // Same retry-once rule as the data steps, but failures are not reported to the history
            // screen; only a success reaches WellingtonUploaded, from doInBackground.
            if (isSucess) {
                FailureWDCommissionDataSkipCount = 0;
                callUploadWDCommissionData();
                return;
            } else {
                if (list.size() > 0) {
                    FailureWDCommissionDataSkipCount++;
                    MyBugfender.Log.d(TAG, "Failure WD Commission Data Skip Count : " + FailureWDCommissionDataSkipCount, 4);
                    if (FailureWDCommissionDataSkipCount <= 1) {
                        callUploadWDCommissionData();
                        return;
                    }
                }
            }
            // After this step the chain moves on to the Wellington ping step.
            if (currentStep != ProcessStep.uploadWellingtonCommissionData) {
                MyBugfender.Log.d(TAG, "Invalid step", 4);
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute", 4);
        }
    }

    /**
     * Uploads the first stored Wellington ping per run. The ping is written to a temporary JSON
     * file and sent with isPingData set to 1 and the last argument 0, and the file is deleted
     * whatever the reply. The row is deleted on success true, or when the server answers with one
     * of two exact messages. Every other outcome keeps the row and ends the step.
     */
    private class UploadWellingtonPingData extends AsyncTask<String, String, Boolean> {

        private List<SqLiteWellingtonDevicePingModel> sqLiteWellingtonDevicePingModelList = null;
        private String filePath;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(getService())) {
                try {
                    SqLiteWellingtonDevicePingModel sqLiteWellingtonDevicePingModel = new SqLiteWellingtonDevicePingModel();
                    sqLiteWellingtonDevicePingModelList = sqLiteWellingtonDevicePingModel.list(getService());

                    // No pings, or no network, returns false and the step simply advances.
                    if (sqLiteWellingtonDevicePingModelList == null || sqLiteWellingtonDevicePingModelList.isEmpty())
                        return false;

                    sqLiteWellingtonDevicePingModel = sqLiteWellingtonDevicePingModelList.get(0);
                    // A new file is written for each attempt, and each attempt deletes it, so
                    // files do not pile up across runs.
                    filePath = getWellingtonDevicePath(sqLiteWellingtonDevicePingModel);
                    if (!TextUtils.isEmpty(filePath)) {
                        String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                        VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                        VHCommonApi vhCommonApi = new VHCommonApi();
                        Map<String, RequestBody> partMap = new HashMap<>();
                        partMap.put("isPingData", vhApiCallbackImpl.createStringPart("1"));
                        HttpModel httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadWellingtonPingData", getService(), sqLiteWellingtonDevicePingModel.getDeviceSerialNumber(), vhApiCallbackImpl, hubMacAddress, filePath, partMap, 0);
                        // A missing reply or a status other than 200 only removes the temporary
                        // file. The row stays and the run returns false.
                        if(httpModel == null || httpModel.getStatusCode() != HttpURLConnection.HTTP_OK){
                            Log.i(TAG, "!Response.isSuccess");
                            try {
                                boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                if (isDeleted) {
                                    MyBugfender.Log.d(TAG, "Deleting Wellington Ping JSON File", 4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                // The file is deleted before the reply is parsed, so it is gone
                                // even if parsing throws.
                                boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                Log.i(TAG, "Deleting Wellington Ping JSON File : " + sqLiteWellingtonDevicePingModel.getDeviceSerialNumber());
                                // isDeleted is reused here to hold the reply's success flag.
                                if (!TextUtils.isEmpty(httpModel.getResponse())) {
                                    JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                                    isDeleted = jsonObject.optBoolean("success");
                                    if (isDeleted) {
                                        sqLiteWellingtonDevicePingModel.delete(getService());
                                        Log.i(TAG, "Wellington Ping Uploaded : " + sqLiteWellingtonDevicePingModel.getDeviceSerialNumber());
                                        WellingtonUploaded(sqLiteWellingtonDevicePingModel.getDeviceSerialNumber(), true, "Wellington Ping Uploaded");
                                        return true;
                                    } else {
                                        if(jsonObject.has("message")) {
                                            String message = jsonObject.optString("message", "");
                                            // These two exact replies delete the row and return
                                            // true, so the loop moves on to the next ping. Any
                                            // other message text keeps the row.
                                            if("Smart Device not found.".equals(message) || "Invalid Data File.".equals(message)) {
                                                MyBugfender.Log.d(TAG, "Uploaded Wellington Ping Data ID : " + sqLiteWellingtonDevicePingModel.getId() + " DeviceSerialNumber : " + sqLiteWellingtonDevicePingModel.getDeviceSerialNumber() + " Message : " + message, 3);
                                                sqLiteWellingtonDevicePingModel.delete(getService());
                                                return true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Reached on every path in this block that did not return; the run then
                    // returns false.
                    MyBugfender.Log.d(TAG, "Upload Wellington Ping Request Generated toUpload", 4);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Could Not UploadWellingtonPingData", e);
                }
                MyBugfender.Log.d(TAG, "Wellington Ping Data Not Available For Upload", 4);
            }
            return false;
        }

        /**
         * A true result re-reads the table and re-enters the step while pings remain, so the step
         * loops until the table is empty or a run fails. A false result advances to the Brivotec
         * ping step at once, and the remaining Wellington pings wait for a later cycle.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            if (isSucess) {
                lastActivity = Calendar.getInstance();
                sendUpdate("Wellington pings uploaded successfully", true);
                SqLiteWellingtonDevicePingModel sqLiteWellingtonDevicePingModel = new SqLiteWellingtonDevicePingModel();
                // The table is read again on the main thread instead of reusing the list from
                // doInBackground, because that list still holds the row just deleted.
                sqLiteWellingtonDevicePingModelList = sqLiteWellingtonDevicePingModel.list(getService());
                if (sqLiteWellingtonDevicePingModelList.size() > 0) {
                    uploadWellingtonPing();
                } else {
                    if (currentStep != ProcessStep.uploadWellingtonDevicePings) {
                        MyBugfender.Log.d(TAG, "Invalid step", 4);
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                }
            } else {
                lastActivity = Calendar.getInstance();
                if (currentStep != ProcessStep.uploadWellingtonDevicePings) {
                    MyBugfender.Log.d(TAG, "Invalid step", 4);
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        }
    }

    /**
     * Sellavia record upload, keyed by MAC address and flagged with IsSellaviaData. The outcome rules
     * match UploadWellingtonDeviceData: a 200 reply, with success true or false, and status -1
     * consume the record, while any other status keeps it.
     */
    private class UploadSellaviaDeviceData extends AsyncTask<String, String, Boolean> {

        /**
         * MacAddress is the key passed to SellaviaUploaded from onPostExecute. It stays null when
         * no record was found.
         */
        private List<SqLiteSellaviaModel> list = new ArrayList<>();
        private String MacAddress = null;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            // The start time goes into every history row this run writes, whatever the outcome.
            long startTime = System.currentTimeMillis();
            if (Utils.isNetworkAvailable(getService())) {
                SqLiteSellaviaModel sqLiteSellaviaModel = null;
                int statusCode = 0;
                try {
                    SqLiteSellaviaModel sqLiteSellaviaModel1 = new SqLiteSellaviaModel();
                    list = sqLiteSellaviaModel1.list(getService(), 1);
                    if (list.size() <= 0)
                        return false;

                    sqLiteSellaviaModel = list.get(0);
                    MacAddress = sqLiteSellaviaModel.getDeviceMacAddress();

                    sendUpdate("Uploading SellaviaBeacon Data ID : " + sqLiteSellaviaModel.getId() + " MacAddress : " + sqLiteSellaviaModel.getDeviceMacAddress(), true);

                    String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                    VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                    VHCommonApi vhCommonApi = new VHCommonApi();
                    Map<String, RequestBody> partMap = new HashMap<>();
                    // Marks the multipart upload as Sellavia data, which the other record uploads
                    // mark with their own flags.
                    partMap.put("IsSellaviaData", vhApiCallbackImpl.createStringPart("1"));
                    // The fallback lookup uses the MAC address, where the Wellington and Nexo
                    // paths use the serial number.
                    if (TextUtils.isEmpty(sqLiteSellaviaModel.getLastEventsAndStatsTimestamp())) {
                        String lastEventsAndStatsTimestamp = Utils.getSqLiteDataLastEventTime(getApplicationContext(), null, sqLiteSellaviaModel.getDeviceMacAddress()).getLastRecordEventTime();
                        if (!TextUtils.isEmpty(lastEventsAndStatsTimestamp)) {
                            partMap.put("LastEventsAndStatsTimestamp", vhApiCallbackImpl.createStringPart(lastEventsAndStatsTimestamp));
                        }
                    } else {
                        partMap.put("LastEventsAndStatsTimestamp", vhApiCallbackImpl.createStringPart(sqLiteSellaviaModel.getLastEventsAndStatsTimestamp()));
                    }
                    HttpModel httpModel = null;
                    if (sqLiteSellaviaModel.getIsUnEncrypted() == 1) {
                        httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadSellaviaDeviceData", getService(), MacAddress, vhApiCallbackImpl, hubMacAddress, sqLiteSellaviaModel.getJSONFilePath(getApplicationContext()), partMap, 0);
                    } else {
                        httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadSellaviaDeviceData", getService(), MacAddress, vhApiCallbackImpl, hubMacAddress, sqLiteSellaviaModel.getJSONFilePath(getApplicationContext()), partMap, 1);

                    }

                    // A null reply keeps the record and counts toward the retry.
                    if (httpModel == null)
                        return false;

                    statusCode = httpModel.getStatusCode();
                    // A 200 is the only status whose body is parsed; success true and success
                    // false both end with the record deleted.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        if (TextUtils.isEmpty(httpModel.getResponse()))
                            return false;

                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                        if (!jsonObject.has("success"))
                            return false;

                        boolean isSucess = jsonObject.optBoolean("success");
                        if (isSucess) {
                            String filePath = sqLiteSellaviaModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded SellaviaBeacon Data ID : " + sqLiteSellaviaModel.getId() + " MacAddress : " + sqLiteSellaviaModel.getDeviceMacAddress() + " Successfully", true);

                            setSellaviaLogHistory(sqLiteSellaviaModel, startTime, null);
                            sendUpdate("Deleting SellaviaBeacon Uploaded Device Data : " + sqLiteSellaviaModel.getDeviceMacAddress(), false);
                            sqLiteSellaviaModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                try {
                                    // Deletion errors for the file are caught separately, so the
                                    // record, already deleted, still counts as uploaded.
                                    boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                    if (isDeleted) {
                                        sendUpdate("Deleting SellaviaBeacon Uploaded JSON File : " + sqLiteSellaviaModel.getDeviceMacAddress(), false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return true;

                        } else {
                            // The history row is written first, with the status and the raw reply,
                            // so the reason survives the record's deletion.
                            setSellaviaLogHistory(sqLiteSellaviaModel, startTime, statusCode + " " + httpModel.getResponse());
                            String failureMessage = "";
                            if (jsonObject.has("message"))
                                failureMessage = jsonObject.optString("message", "");
                            String filePath = sqLiteSellaviaModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded SellaviaBeacon Data ID : " + sqLiteSellaviaModel.getId() + " MacAddress : " + sqLiteSellaviaModel.getDeviceMacAddress() + " Message : " + failureMessage, true);

                            sendUpdate("Deleting SellaviaBeacon Uploaded Device Data : " + sqLiteSellaviaModel.getDeviceMacAddress(), false);
                            sqLiteSellaviaModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                try {
                                    FileUtils.deleteFile(new File(filePath), "Deleting SellaviaBeacon Uploaded Data JSON File : " + sqLiteSellaviaModel.getDeviceMacAddress());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }

                    } else if (statusCode == -1) {
                        // Status -1 writes a history row and deletes only the row; the JSON file
                        // stays.
                        setSellaviaLogHistory(sqLiteSellaviaModel, startTime, statusCode + " " + httpModel.getResponse());
                        sendUpdate("Deleting SellaviaBeacon Uploaded Device Data : " + sqLiteSellaviaModel.getDeviceMacAddress(), false);
                        sqLiteSellaviaModel.delete(getApplicationContext());
                        return true;
                    } else {
                        String message = "";
                        if (httpModel.getException() != null) {
                            message = httpModel.getException().getMessage();
                        }
                        setSellaviaLogHistory(sqLiteSellaviaModel, startTime, statusCode + " " + message);
                    }
                } catch (Exception e) {
                    // An exception keeps the record. A history row is written only if the record
                    // had already been read.
                    MyBugfender.Log.e(TAG, "Error uploading SellaviaBeacon data", e);
                    sendUpdate("Error uploading SellaviaBeacon data " + e.toString(), false);
                    if (sqLiteSellaviaModel != null) {
                        String exceptionMessage = "Error uploading SellaviaBeacon data" + e.getMessage();
                        setSellaviaLogHistory(sqLiteSellaviaModel, startTime, statusCode + " " + exceptionMessage);
                    }
                }
            }
            return false;
        }

        /**
         * Writes the Sellavia history row keyed by MAC address, using the same timing and download
         * fields as the Wellington row.
         */
        private void setSellaviaLogHistory(SqLiteSellaviaModel sqLiteSellaviaModel, long startTime, String failureMessage) {

            if (sqLiteSellaviaModel != null) {
                SqLiteLogHistory sqLiteLogHistory = new SqLiteLogHistory();
                sqLiteLogHistory.setUploadStartTime(String.valueOf(startTime));
                sqLiteLogHistory.setUploadFinishTime(String.valueOf(System.currentTimeMillis()));
                if (!TextUtils.isEmpty(failureMessage)) {
                    sqLiteLogHistory.setUploadFailureReason(failureMessage);
                }
                sqLiteLogHistory.setMacAddress(sqLiteSellaviaModel.getDeviceMacAddress());
                // A device type of 0 is recorded as BLETYPE.SYOS_DEVICE.
                sqLiteLogHistory.setDeviceType((sqLiteSellaviaModel.getDeviceType() == 0 ? SmartDevice.BLETYPE.SYOS_DEVICE.getId() : sqLiteSellaviaModel.getDeviceType()));
                sqLiteLogHistory.setDownloadStartTime(sqLiteSellaviaModel.getDownloadStartTime());
                sqLiteLogHistory.setDownloadFinishTime(sqLiteSellaviaModel.getDownloadFinishTime());
                sqLiteLogHistory.setDownloadFailureReason(sqLiteSellaviaModel.getDownloadFailureReason());
                sqLiteLogHistory.setUserId(DPreferences.getUserId(getService()));
                sqLiteLogHistory.setDeviceSubType(sqLiteSellaviaModel.getDeviceSubType());
                sqLiteLogHistory.save(getService());
            }
        }

        /**
         * The counter and retry rules match the Wellington data task. On the second failure the
         * report goes out with isUploaded false, so finalStatus becomes DataUploadFailed.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            lastActivity = Calendar.getInstance();

            if (isSucess) {
                FailureSellaviaDeviceDataSkipCount = 0;
                SellaviaUploaded(MacAddress, true, "SellaviaBeacon Data Uploaded");
                callUploadSellaviaDeviceData();
                return;
            } else {
                if (list.size() > 0) {
                    FailureSellaviaDeviceDataSkipCount++;
                    MyBugfender.Log.d(TAG, "Failure SellaviaDeviceData Skip Count : " + FailureSellaviaDeviceDataSkipCount, 4);
                    // Example: with the counter at 0, the first failure makes it 1 and retries; a
                    // second failure makes it 2 and the step advances to Nexo.
                    if (FailureSellaviaDeviceDataSkipCount <= 1) {
                        SellaviaUploaded(MacAddress, false, "Upload SellaviaBeacon Data Failure Retry " + FailureSellaviaDeviceDataSkipCount + " Time");
                        callUploadSellaviaDeviceData();
                        return;
                    } else {
                        SellaviaUploaded(MacAddress, false, "SellaviaBeacon Data Uploaded");
                    }
                }
            }
            if (currentStep != ProcessStep.uploadSellaviaData) {
                MyBugfender.Log.d(TAG, "Invalid step", 4);
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute", 4);
        }
    }

    /**
     * Sellavia ping upload. It follows the same rules as the Wellington ping task, but is keyed by
     * MAC address and written with the TCPingData_ prefix.
     */
    private class UploadSellaviaPingData extends AsyncTask<String, String, Boolean> {

        private List<SqLiteSellaviaDevicePingModel> sqLiteSellaviaDevicePingModelList = null;
        private String filePath;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(getService())) {
                try {
                    SqLiteSellaviaDevicePingModel sqLiteSellaviaDevicePingModel = new SqLiteSellaviaDevicePingModel();
                    sqLiteSellaviaDevicePingModelList = sqLiteSellaviaDevicePingModel.list(getService());

                    // No rows, or a null list, returns false and the step advances.
                    if (sqLiteSellaviaDevicePingModelList == null || sqLiteSellaviaDevicePingModelList.size() <= 0)
                        return false;

                    sqLiteSellaviaDevicePingModel = sqLiteSellaviaDevicePingModelList.get(0);
                    // An empty path means the file could not be written. No request is made and
                    // the run returns false.
                    filePath = getSellaviaDevicePath(sqLiteSellaviaDevicePingModel);
                    if (!TextUtils.isEmpty(filePath)) {
                        String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                        VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                        VHCommonApi vhCommonApi = new VHCommonApi();
                        Map<String, RequestBody> partMap = new HashMap<>();
                        partMap.put("isPingData", vhApiCallbackImpl.createStringPart("1"));
                        HttpModel httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadSellaviaPingData", getService(), sqLiteSellaviaDevicePingModel.getDeviceMacAddress(), vhApiCallbackImpl, hubMacAddress, filePath, partMap, 0);
                        // A missing reply or a non-200 status only removes the temporary file; the
                        // row is kept.
                        if(httpModel == null || httpModel.getStatusCode() != HttpURLConnection.HTTP_OK){
                            Log.i(TAG, "!Response.isSuccess");
                            try {
                                boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                if (isDeleted) {
                                    MyBugfender.Log.d(TAG, "Deleting SellaviaBeacon Ping JSON File", 4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else {
                            try {
                                // The file is removed before the body is parsed, so it goes even
                                // when parsing throws.
                                boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                if (isDeleted) {
                                    MyBugfender.Log.d(TAG, "Deleting SellaviaBeacon Ping JSON File : " + sqLiteSellaviaDevicePingModel.getDeviceMacAddress(), 4);
                                }
                                if (!TextUtils.isEmpty(httpModel.getResponse())) {
                                    JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                                    isDeleted = jsonObject.optBoolean("success");
                                    if (isDeleted) {
                                        sqLiteSellaviaDevicePingModel.delete(getService());
                                        MyBugfender.Log.d(TAG, "Uploaded SellaviaBeacon Ping Data ID : " + sqLiteSellaviaDevicePingModel.getId() + " MacAddress : " + sqLiteSellaviaDevicePingModel.getDeviceMacAddress() + " Successfully", 3);
                                        SellaviaUploaded(sqLiteSellaviaDevicePingModel.getDeviceMacAddress(), true, "SellaviaBeacon Ping Uploaded");
                                        return true;
                                    } else {
                                        if(jsonObject.has("message")) {
                                            String message = jsonObject.optString("message", "");
                                            // The two exact messages remove the row without
                                            // reporting it, letting the loop move on. Any other
                                            // text keeps the row.
                                            if("Smart Device not found.".equals(message) || "Invalid Data File.".equals(message)) {
                                                sqLiteSellaviaDevicePingModel.delete(getService());
                                                MyBugfender.Log.d(TAG, "Uploaded SellaviaBeacon Ping Data ID : " + sqLiteSellaviaDevicePingModel.getId() + " MacAddress : " + sqLiteSellaviaDevicePingModel.getDeviceMacAddress() + " Message : " + message, 3);
                                                return true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    MyBugfender.Log.d(TAG, "Upload SellaviaBeacon Ping Request Generated toUpload", 4);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Could Not UploadSellaviaPingData", e);
                }
                MyBugfender.Log.d(TAG, "SellaviaBeacon Ping Data Not Available For Upload", 3);
            }
            return false;
        }

        /**
         * Loops while Sellavia pings remain. When none remain or a run fails, it advances to
         * reschedule, which ends the cycle.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            if (isSucess) {
                lastActivity = Calendar.getInstance();
                sendUpdate("SellaviaBeacon pings uploaded successfully", true);
                SqLiteSellaviaDevicePingModel sqLiteSellaviaDevicePingModel = new SqLiteSellaviaDevicePingModel();
                sqLiteSellaviaDevicePingModelList = sqLiteSellaviaDevicePingModel.list(getService());
                // Re-read on the main thread so the count reflects the deletion just made.
                if (sqLiteSellaviaDevicePingModelList.size() > 0) {
                    uploadSellaviaPing();
                } else {
                    if (currentStep != ProcessStep.uploadSellaviaDevicePings) {
                        MyBugfender.Log.d(TAG, "Invalid step", 4);
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                }
            } else {
                lastActivity = Calendar.getInstance();
                if (currentStep != ProcessStep.uploadSellaviaDevicePings) {
                    MyBugfender.Log.d(TAG, "Invalid step", 4);
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        }
    }

    /**
     * Nexo record upload. Unlike the other data tasks, it always passes 1 as the last argument and
     * never sends LastEventsAndStatsTimestamp. Outcomes are reported through DordelixUploaded.
     */
    private class UploadNexoDeviceData extends AsyncTask<String, String, Boolean> {

        /**
         * DeviceSerialNumber is the key passed to DordelixUploaded from onPostExecute.
         */
        private List<SQLiteNexoModel> list = new ArrayList<>();
        private String DeviceSerialNumber = null;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            long startTime = System.currentTimeMillis();
            if (Utils.isNetworkAvailable(getService())) {
                SQLiteNexoModel sqLiteNexoModel = null;
                int statusCode = 0;
                try {
                    SQLiteNexoModel sqLiteNexoModel1 = new SQLiteNexoModel();
                    // Only the first row returned is handled per run, as in the other record
                    // tasks.
                    list = sqLiteNexoModel1.list(getService(), 1);
                    if (list.size() <= 0)
                        return false;

                    sqLiteNexoModel = list.get(0);
                    DeviceSerialNumber = sqLiteNexoModel.getDeviceSerialNumber();

                    sendUpdate("Uploading Nexo Data ID : " + sqLiteNexoModel.getId() + " SerialNumber : " + DeviceSerialNumber, true);

                    String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                    VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                    VHCommonApi vhCommonApi = new VHCommonApi();
                    HttpModel httpModel = null;
                    Map<String, RequestBody> partMap = new HashMap<>();
                    // Marks the multipart upload as Nexo data.
                    partMap.put("isNexoData", vhApiCallbackImpl.createStringPart("1"));
                    httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadNexoDeviceData", getService(), DeviceSerialNumber, vhApiCallbackImpl, hubMacAddress, sqLiteNexoModel.getJSONFilePath(getApplicationContext()), partMap, 1);

                    // A null reply keeps the record and counts toward the retry.
                    if (httpModel == null)
                        return false;

                    statusCode = httpModel.getStatusCode();

                    // Outcome rules match the Wellington record task: a 200 with success true or
                    // false, and status -1, consume the record.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        if (TextUtils.isEmpty(httpModel.getResponse()))
                            return false;

                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                        if (!jsonObject.has("success"))
                            return false;

                        boolean isSucess = jsonObject.optBoolean("success");
                        if (isSucess) {
                            String filePath = sqLiteNexoModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded Nexo Data ID : " + sqLiteNexoModel.getId() + " SerialNumber : " + DeviceSerialNumber + " Successfully", true);

                            setNexoLogHistory(sqLiteNexoModel, startTime, null);

                            sendUpdate("Deleting Nexo Uploaded Device Data : " + DeviceSerialNumber, false);
                            sqLiteNexoModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                try {
                                    boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                    if (isDeleted) {
                                        sendUpdate("Deleting Nexo Uploaded JSON File : " + DeviceSerialNumber, false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return true;


                        } else {
                            // A rejection is logged with the status and full reply, then the
                            // record and its file are deleted and the run counts as done.
                            setNexoLogHistory(sqLiteNexoModel, startTime, statusCode + " " + httpModel.getResponse());
                            String failureMessage = "";
                            if (jsonObject.has("message"))
                                failureMessage = jsonObject.optString("message", "");
                            String filePath = sqLiteNexoModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded Nexo Data ID : " + sqLiteNexoModel.getId() + " SerialNumber : " + DeviceSerialNumber + " Message : " + failureMessage, true);

                            sendUpdate("Deleting Nexo Uploaded Device Data : " + DeviceSerialNumber, false);
                            sqLiteNexoModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                try {

                                    FileUtils.deleteFile(new File(filePath), "Deleting Nexo Uploaded Data JSON File : " + DeviceSerialNumber);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return true;
                        }

                    } else if (statusCode == -1) {
                        // Status -1 deletes only the row, not the JSON file.
                        setNexoLogHistory(sqLiteNexoModel, startTime, statusCode + " " + httpModel.getResponse());
                        sendUpdate("Deleting Nexo Uploaded Device Data : " + DeviceSerialNumber, false);
                        sqLiteNexoModel.delete(getApplicationContext());
                        return true;
                    } else {
                        String message = "";
                        if (httpModel.getException() != null) {
                            message = httpModel.getException().getMessage();
                        }
                        setNexoLogHistory(sqLiteNexoModel, startTime, statusCode + " " + message);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Error uploading Nexo data", e);
                    sendUpdate("Error uploading Nexo data " + e.toString(), false);
                    if (sqLiteNexoModel != null) {
                        String exceptionMessage = "Error uploading Nexo data" + e.getMessage();
                        setNexoLogHistory(sqLiteNexoModel, startTime, statusCode + " " + exceptionMessage);
                    }
                }
            }
            return false;
        }

        private void setNexoLogHistory(SQLiteNexoModel sqLiteNexoModel, long startTime, String failureMessage) {

            if (sqLiteNexoModel != null) {
                SqLiteLogHistory sqLiteLogHistory = new SqLiteLogHistory();
                sqLiteLogHistory.setUploadStartTime(String.valueOf(startTime));
                sqLiteLogHistory.setUploadFinishTime(String.valueOf(System.currentTimeMillis()));
                if (!TextUtils.isEmpty(failureMessage)) {
                    sqLiteLogHistory.setUploadFailureReason(failureMessage);
                }
                sqLiteLogHistory.setSerialNumber(sqLiteNexoModel.getDeviceSerialNumber());
                // A device type of 0 is recorded as BLETYPE.DORDELIX_DEVICE.
                sqLiteLogHistory.setDeviceType((sqLiteNexoModel.getDeviceType() == 0 ? SmartDevice.BLETYPE.DORDELIX_DEVICE.getId() : sqLiteNexoModel.getDeviceType()));
                sqLiteLogHistory.setDownloadStartTime(sqLiteNexoModel.getDownloadStartTime());
                sqLiteLogHistory.setDownloadFinishTime(sqLiteNexoModel.getDownloadFinishTime());
                sqLiteLogHistory.setDownloadFailureReason(sqLiteNexoModel.getDownloadFailureReason());
                sqLiteLogHistory.setUserId(DPreferences.getUserId(getService()));
                sqLiteLogHistory.setDeviceSubType(sqLiteNexoModel.getDeviceSubType());
                sqLiteLogHistory.save(getService());
            }
        }

        /**
         * Outcomes are reported through DordelixUploaded, keyed by serial number. The counter
         * rules match the other data tasks, and the step is followed by the Dordelix step.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            lastActivity = Calendar.getInstance();

            if (isSucess) {
                FailureNexoDeviceDataSkipCount = 0;
                DordelixUploaded(DeviceSerialNumber, true, "Nexo Data Uploaded");
                callUploadNexoDeviceData();
                return;
            } else {
                if (list.size() > 0) {
                    FailureNexoDeviceDataSkipCount++;
                    MyBugfender.Log.d(TAG, "Failure Nexo Skip Count : " + FailureNexoDeviceDataSkipCount, 4);
                    // A first failure retries through callUploadNexoDeviceData, which does not
                    // reset the counter; a second failure advances.
                    if (FailureNexoDeviceDataSkipCount <= 1) {
                        DordelixUploaded(DeviceSerialNumber, false, "Upload Nexo Data Failure Retry " + FailureNexoDeviceDataSkipCount + " Time");
                        callUploadNexoDeviceData();
                        return;
                    } else {
                        DordelixUploaded(DeviceSerialNumber, false, "Nexo Data Uploaded");
                    }
                }
            }
            if (currentStep != ProcessStep.uploadNexoData) {
                MyBugfender.Log.d(TAG, "Invalid step", 4);
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute", 4);
        }
    }

    /**
     * Dordelix record upload, with the same consume, keep and retry rules as the other data tasks.
     */
    private class UploadDordelixDeviceData extends AsyncTask<String, String, Boolean> {

        /**
         * DeviceSerialNumber is the key passed to DordelixUploaded. It stays null when no record
         * was found.
         */
        private List<SQLiteDordelixModel> list = new ArrayList<>();
        private String DeviceSerialNumber = null;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            long startTime = System.currentTimeMillis();
            if (Utils.isNetworkAvailable(getService())) {
                SQLiteDordelixModel sqLiteDordelixModel = null;
                int statusCode = 0;
                try {
                    SQLiteDordelixModel sqLiteDordelixModel1 = new SQLiteDordelixModel();
                    // Only the first row returned is handled per run.
                    list = sqLiteDordelixModel1.list(getService(), 1);
                    if (list.size() <= 0)
                        return false;

                    sqLiteDordelixModel = list.get(0);
                    DeviceSerialNumber = sqLiteDordelixModel.getDeviceSerialNumber();

                    sendUpdate("Uploading Dordelix Data ID : " + sqLiteDordelixModel.getId() + " SerialNumber : " + DeviceSerialNumber, true);

                    String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                    VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                    VHCommonApi vhCommonApi = new VHCommonApi();
                    HttpModel httpModel = null;
                    Map<String, RequestBody> partMap = new HashMap<>();
                    // The flag part is built for every record but is sent only on the shared call
                    // below.
                    partMap.put("isDordelixData", vhApiCallbackImpl.createStringPart("1"));

                    // Records with getIsUnEncrypted() of 1 go through
                    // getUploadThirdPartyDeviceDataResponseNewUpdatedAPI as
                    // "UploadNewDordelixDeviceData", without the hub MAC or partMap. All others use
                    // the shared call with partMap and 1.
                    if (sqLiteDordelixModel.getIsUnEncrypted() == 1) {
                        httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponseNewUpdatedAPI("UploadNewDordelixDeviceData", getService(), DeviceSerialNumber, vhApiCallbackImpl, sqLiteDordelixModel.getJSONFilePath(getApplicationContext()), 0);

                    } else {

                        httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadDordelixDeviceData", getService(), DeviceSerialNumber, vhApiCallbackImpl, hubMacAddress, sqLiteDordelixModel.getJSONFilePath(getApplicationContext()), partMap, 1);
                    }


                    if (httpModel == null)
                        return false;

                    // From here the outcome rules match the other record tasks, whichever of the
                    // two calls produced the reply.
                    statusCode = httpModel.getStatusCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        if (TextUtils.isEmpty(httpModel.getResponse()))
                            return false;

                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                        if (!jsonObject.has("success"))
                            return false;

                        boolean isSucess = jsonObject.optBoolean("success");
                        if (isSucess) {
                            String filePath = sqLiteDordelixModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded Dordelix Data ID : " + sqLiteDordelixModel.getId() + " SerialNumber : " + DeviceSerialNumber + " Successfully", true);

                            setDordelixLogHistory(sqLiteDordelixModel, startTime, null);

                            sendUpdate("Deleting Dordelix Uploaded Device Data : " + DeviceSerialNumber, false);
                            sqLiteDordelixModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                try {
                                    boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                    if (isDeleted) {
                                        sendUpdate("Deleting Dordelix Uploaded JSON File : " + DeviceSerialNumber, false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return true;


                        } else {
                            // A rejection is logged with the status and reply, and the record and
                            // file are deleted so the step moves on.
                            setDordelixLogHistory(sqLiteDordelixModel, startTime, statusCode + " " + httpModel.getResponse());
                            String failureMessage = "";
                            if (jsonObject.has("message"))
                                failureMessage = jsonObject.optString("message", "");
                            String filePath = sqLiteDordelixModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded Dordelix Data ID : " + sqLiteDordelixModel.getId() + " SerialNumber : " + DeviceSerialNumber + " Message : " + failureMessage, true);

                            sendUpdate("Deleting Dordelix Uploaded Device Data : " + DeviceSerialNumber, false);
                            sqLiteDordelixModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                try {
                                    FileUtils.deleteFile(new File(filePath), "Deleting Dordelix Uploaded Data JSON File : " + DeviceSerialNumber);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }

                    } else if (statusCode == -1) {
                        // Status -1 deletes only the row, not the JSON file.
                        setDordelixLogHistory(sqLiteDordelixModel, startTime, statusCode + " " + httpModel.getResponse());
                        sendUpdate("Deleting Dordelix Uploaded Device Data : " + DeviceSerialNumber, false);
                        sqLiteDordelixModel.delete(getApplicationContext());
                        return true;
                    } else {
                        String message = "";
                        if (httpModel.getException() != null) {
                            message = httpModel.getException().getMessage();
                        }
                        setDordelixLogHistory(sqLiteDordelixModel, startTime, statusCode + " " + message);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Error uploading Dordelix data", e);
                    sendUpdate("Error uploading Dordelix data " + e.toString(), false);
                    if (sqLiteDordelixModel != null) {
                        String exceptionMessage = "Error uploading Dordelix data" + e.getMessage();
                        setDordelixLogHistory(sqLiteDordelixModel, startTime, statusCode + " " + exceptionMessage);
                    }
                }
            }
            return false;
        }

        /**
         * Dordelix history row keyed by serial number. A device type of 0 is recorded as
         * BLETYPE.DORDELIX_DEVICE, the same default the Nexo task uses.
         */
        private void setDordelixLogHistory(SQLiteDordelixModel sqLiteDordelixModel, long startTime, String failureMessage) {

            if (sqLiteDordelixModel != null) {
                SqLiteLogHistory sqLiteLogHistory = new SqLiteLogHistory();
                sqLiteLogHistory.setUploadStartTime(String.valueOf(startTime));
                sqLiteLogHistory.setUploadFinishTime(String.valueOf(System.currentTimeMillis()));
                if (!TextUtils.isEmpty(failureMessage)) {
                    sqLiteLogHistory.setUploadFailureReason(failureMessage);
                }
                sqLiteLogHistory.setSerialNumber(sqLiteDordelixModel.getDeviceSerialNumber());
                sqLiteLogHistory.setDeviceType((sqLiteDordelixModel.getDeviceType() == 0 ? SmartDevice.BLETYPE.DORDELIX_DEVICE.getId() : sqLiteDordelixModel.getDeviceType()));
                sqLiteLogHistory.setDownloadStartTime(sqLiteDordelixModel.getDownloadStartTime());
                sqLiteLogHistory.setDownloadFinishTime(sqLiteDordelixModel.getDownloadFinishTime());
                sqLiteLogHistory.setDownloadFailureReason(sqLiteDordelixModel.getDownloadFailureReason());
                sqLiteLogHistory.setUserId(DPreferences.getUserId(getService()));
                sqLiteLogHistory.setDeviceSubType(sqLiteDordelixModel.getDeviceSubType());
                sqLiteLogHistory.save(getService());
            }
        }

        /**
         * Each success or retry re-enters callUploadDordelixDeviceData, which also queues another
         * alarm upload. After this step the chain moves on to the Brivotec data step.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            lastActivity = Calendar.getInstance();

            if (isSucess) {
                FailureDordelixDeviceDataSkipCount = 0;
                DordelixUploaded(DeviceSerialNumber, true, "Dordelix Data Uploaded");
                callUploadDordelixDeviceData();
                return;
            } else {
                if (list.size() > 0) {
                    FailureDordelixDeviceDataSkipCount++;
                    MyBugfender.Log.d(TAG, "Failure Dordelix Skip Count : " + FailureDordelixDeviceDataSkipCount, 4);
                    // Example: the first failure makes the count 1 and retries; a second makes it
                    // 2, the failure is reported and the step advances.
                    if (FailureDordelixDeviceDataSkipCount <= 1) {
                        DordelixUploaded(DeviceSerialNumber, false, "Upload Dordelix Data Failure Retry " + FailureDordelixDeviceDataSkipCount + " Time");
                        callUploadDordelixDeviceData();
                        return;
                    } else {
                        DordelixUploaded(DeviceSerialNumber, false, "Dordelix Data Uploaded");
                    }
                }
            }
            if (currentStep != ProcessStep.uploadDordelixData) {
                MyBugfender.Log.d(TAG, "Invalid step", 4);
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute", 4);
        }
    }

    /**
     * Same rules as UploadWellingtonPingData, keyed by serial number. Successes are reported
     * through DordelixUploaded.
     */
    private class UploadNexoPingData extends AsyncTask<String, String, Boolean> {

        /**
         * The file is written with the ND_ prefix by getNexoDevicePingPath and removed after each
         * attempt.
         */
        private List<SqLiteNexoDevicePingModel> sqLiteNexoDevicePingModelList = null;
        private String filePath;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(getService())) {
                try {
                    SqLiteNexoDevicePingModel sqLiteNexoDevicePingModel = new SqLiteNexoDevicePingModel();
                    sqLiteNexoDevicePingModelList = sqLiteNexoDevicePingModel.list(getService());

                    if (sqLiteNexoDevicePingModelList == null || sqLiteNexoDevicePingModelList.isEmpty())
                        return false;

                    sqLiteNexoDevicePingModel = sqLiteNexoDevicePingModelList.get(0);
                    // An empty path means the write failed. No request is sent and the run returns
                    // false.
                    filePath = getNexoDevicePingPath(sqLiteNexoDevicePingModel);
                    if (!TextUtils.isEmpty(filePath)) {
                        String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                        VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                        VHCommonApi vhCommonApi = new VHCommonApi();
                        Map<String, RequestBody> partMap = new HashMap<>();
                        partMap.put("isPingData", vhApiCallbackImpl.createStringPart("1"));
                        HttpModel httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadNexoPingData", getService(), sqLiteNexoDevicePingModel.getDeviceSerialNumber(), vhApiCallbackImpl, hubMacAddress, filePath, partMap, 0);
                        // A missing reply or a non-200 status only removes the temporary file; the
                        // ping row stays for a later cycle.
                        if(httpModel == null || httpModel.getStatusCode() != HttpURLConnection.HTTP_OK){
                            Log.i(TAG, "!Response.isSuccess");
                            try {
                                boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                if (isDeleted) {
                                    MyBugfender.Log.d(TAG, "Deleting Nexo Ping JSON File", 4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else {
                            try {
                                // Removed before parsing, so the file goes even if the body cannot
                                // be read.
                                boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                if (isDeleted) {
                                    MyBugfender.Log.d(TAG, "Deleting Nexo Ping JSON File : " + sqLiteNexoDevicePingModel.getDeviceSerialNumber(), 4);
                                }
                                if (!TextUtils.isEmpty(httpModel.getResponse())) {
                                    JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                                    isDeleted = jsonObject.optBoolean("success");
                                    if (isDeleted) {
                                        sqLiteNexoDevicePingModel.delete(getService());
                                        MyBugfender.Log.d(TAG, "Uploaded Nexo Ping Data ID : " + sqLiteNexoDevicePingModel.getId() + " DeviceSerial : " + sqLiteNexoDevicePingModel.getDeviceSerialNumber() + " Successfully", 3);
                                        DordelixUploaded(sqLiteNexoDevicePingModel.getDeviceSerialNumber(), true, "Nexo Ping Uploaded");
                                        return true;
                                    } else {
                                        if(jsonObject.has("message")) {
                                            String message = jsonObject.optString("message", "");
                                            // The two exact messages remove the row without a
                                            // report, and the loop continues. Other texts keep the
                                            // row.
                                            if("Smart Device not found.".equals(message) || "Invalid Data File.".equals(message)) {
                                                sqLiteNexoDevicePingModel.delete(getService());
                                                MyBugfender.Log.d(TAG, "Uploaded Nexo Ping Data ID : " + sqLiteNexoDevicePingModel.getId() + " DeviceSerial : " + sqLiteNexoDevicePingModel.getDeviceSerialNumber() + " Message : " + message, 3);
                                                return true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    MyBugfender.Log.d(TAG, "Upload Nexo Ping Request Generated toUpload", 4);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Could Not UploadNexoPingData", e);
                }
                MyBugfender.Log.d(TAG, "Nexo Ping Data Not Available For Upload", 3);
            }
            return false;
        }

        /**
         * Loops while Nexo pings remain, then advances to the Sellavia ping step. A failed run
         * advances at once.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            if (isSucess) {
                lastActivity = Calendar.getInstance();
                sendUpdate("Nexo pings uploaded successfully", true);
                SqLiteNexoDevicePingModel sqLiteNexoDevicePingModel = new SqLiteNexoDevicePingModel();
                sqLiteNexoDevicePingModelList = sqLiteNexoDevicePingModel.list(getService());
                // Re-read after the deletion, so the loop ends as soon as the table is empty.
                if (sqLiteNexoDevicePingModelList.size() > 0) {
                    uploadNexoPing();
                } else {
                    if (currentStep != ProcessStep.uploadNexoDevicePings) {
                        MyBugfender.Log.d(TAG, "Invalid step", 4);
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                }
            } else {
                lastActivity = Calendar.getInstance();
                if (currentStep != ProcessStep.uploadNexoDevicePings) {
                    MyBugfender.Log.d(TAG, "Invalid step", 4);
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        }
    }

    /**
     * Brivotec record upload, keyed by MAC address and flagged with IsBrivotecData. It uses the same
     * timestamp fallback, flag mapping and outcome rules as UploadSellaviaDeviceData.
     */
    private class UploadBrivotecDeviceData extends AsyncTask<String, String, Boolean> {

        /**
         * MacAddress is the key passed to BrivotecUploaded. It stays null when no record was
         * found.
         */
        private List<SqLiteBrivotecModel> list = new ArrayList<>();
        private String MacAddress = null;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            long startTime = System.currentTimeMillis();
            if (Utils.isNetworkAvailable(getService())) {
                SqLiteBrivotecModel sqLiteBrivotecModel = null;
                int statusCode = 0;
                try {
                    SqLiteBrivotecModel sqLiteBrivotecModel1 = new SqLiteBrivotecModel();
                    // Only the first row returned is handled per run.
                    list = sqLiteBrivotecModel1.list(getService(), 1);
                    if (list.size() <= 0)
                        return false;

                    sqLiteBrivotecModel = list.get(0);
                    MacAddress = sqLiteBrivotecModel.getDeviceMacAddress();

                    sendUpdate("Uploading Brivotec Data ID : " + sqLiteBrivotecModel.getId() + " MacAddress : " + sqLiteBrivotecModel.getDeviceMacAddress(), true);

                    String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                    VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                    VHCommonApi vhCommonApi = new VHCommonApi();
                    Map<String, RequestBody> partMap = new HashMap<>();
                    // Marks the multipart upload as Brivotec data.
                    partMap.put("IsBrivotecData", vhApiCallbackImpl.createStringPart("1"));
                    if (TextUtils.isEmpty(sqLiteBrivotecModel.getLastEventsAndStatsTimestamp())) {
                        String lastEventsAndStatsTimestamp = Utils.getSqLiteDataLastEventTime(getApplicationContext(), null, sqLiteBrivotecModel.getDeviceMacAddress()).getLastRecordEventTime();
                        if (!TextUtils.isEmpty(lastEventsAndStatsTimestamp)) {
                            partMap.put("LastEventsAndStatsTimestamp", vhApiCallbackImpl.createStringPart(lastEventsAndStatsTimestamp));
                        }
                    } else {
                        partMap.put("LastEventsAndStatsTimestamp", vhApiCallbackImpl.createStringPart(sqLiteBrivotecModel.getLastEventsAndStatsTimestamp()));
                    }
                    HttpModel httpModel = null;
                    if(sqLiteBrivotecModel.getIsUnEncrypted() == 1) {
                        httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadBrivotecDeviceData", getService(), MacAddress, vhApiCallbackImpl, hubMacAddress, sqLiteBrivotecModel.getJSONFilePath(getApplicationContext()), partMap, 0);
                    }else {
                        httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadBrivotecDeviceData", getService(), MacAddress, vhApiCallbackImpl, hubMacAddress, sqLiteBrivotecModel.getJSONFilePath(getApplicationContext()), partMap, 1);

                    }

                    // A null reply keeps the record and counts toward the retry.
                    if (httpModel == null)
                        return false;

                    statusCode = httpModel.getStatusCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        if (TextUtils.isEmpty(httpModel.getResponse()))
                            return false;

                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                        if (!jsonObject.has("success"))
                            return false;

                        boolean isSucess = jsonObject.optBoolean("success");
                        if (isSucess) {
                            String filePath = sqLiteBrivotecModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded Brivotec Data ID : " + sqLiteBrivotecModel.getId() + " MacAddress : " + sqLiteBrivotecModel.getDeviceMacAddress() + " Successfully", true);

                            setBrivotecLogHistory(sqLiteBrivotecModel, startTime, null);

                            sendUpdate("Deleting Brivotec Uploaded Device Data : " + sqLiteBrivotecModel.getDeviceMacAddress(), false);
                            sqLiteBrivotecModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                try {
                                    boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                    if (isDeleted) {
                                        sendUpdate("Deleting Brivotec Uploaded JSON File : " + sqLiteBrivotecModel.getDeviceMacAddress(), false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return true;

                        } else {
                            // A rejection is logged with the status and raw reply before the
                            // record and its file are deleted.
                            setBrivotecLogHistory(sqLiteBrivotecModel, startTime, statusCode + " " + httpModel.getResponse());
                            String failureMessage = "";
                            if (jsonObject.has("message"))
                                failureMessage = jsonObject.optString("message", "");
                            String filePath = sqLiteBrivotecModel.getJSONFilePath(getApplicationContext());
                            sendUpdate("Uploaded Brivotec Data ID : " + sqLiteBrivotecModel.getId() + " MacAddress : " + sqLiteBrivotecModel.getDeviceMacAddress() + " Message : " + failureMessage, true);

                            sendUpdate("Deleting Brivotec Uploaded Device Data : " + sqLiteBrivotecModel.getDeviceMacAddress(), false);
                            sqLiteBrivotecModel.delete(getService());
                            if (!TextUtils.isEmpty(filePath)) {
                                try {
                                    FileUtils.deleteFile(new File(filePath), "Deleting Brivotec Uploaded Data JSON File : " + sqLiteBrivotecModel.getDeviceMacAddress());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }

                    } else if (statusCode == -1) {
                        // Status -1 deletes only the row; the JSON file stays.
                        setBrivotecLogHistory(sqLiteBrivotecModel, startTime, statusCode + " " + httpModel.getResponse());
                        sendUpdate("Deleting Brivotec Uploaded Device Data : " + sqLiteBrivotecModel.getDeviceMacAddress(), false);
                        sqLiteBrivotecModel.delete(getApplicationContext());
                        return true;
                    } else {
                        String message = "";
                        if (httpModel.getException() != null) {
                            message = httpModel.getException().getMessage();
                        }
                        setBrivotecLogHistory(sqLiteBrivotecModel, startTime, statusCode + " " + message);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Error uploading Brivotec data", e);
                    sendUpdate("Error uploading Brivotec data " + e.toString(), false);
                    if (sqLiteBrivotecModel != null) {
                        String exceptionMessage = "Error uploading Brivotec data" + e.getMessage();
                        setBrivotecLogHistory(sqLiteBrivotecModel, startTime, statusCode + " " + exceptionMessage);
                    }
                }
            }
            return false;
        }

        /**
         * Brivotec history row keyed by MAC address, with the same timing and download fields as
         * the others.
         */
        private void setBrivotecLogHistory(SqLiteBrivotecModel sqLiteBrivotecModel, long startTime, String failureMessage) {

            if (sqLiteBrivotecModel != null) {
                SqLiteLogHistory sqLiteLogHistory = new SqLiteLogHistory();
                sqLiteLogHistory.setUploadStartTime(String.valueOf(startTime));
                sqLiteLogHistory.setUploadFinishTime(String.valueOf(System.currentTimeMillis()));
                if (!TextUtils.isEmpty(failureMessage)) {
                    sqLiteLogHistory.setUploadFailureReason(failureMessage);
                }
                sqLiteLogHistory.setMacAddress(sqLiteBrivotecModel.getDeviceMacAddress());
                // A device type of 0 is recorded as BLETYPE.BRIVOTEC_DEVICE.
                sqLiteLogHistory.setDeviceType((sqLiteBrivotecModel.getDeviceType() == 0 ? SmartDevice.BLETYPE.BRIVOTEC_DEVICE.getId() : sqLiteBrivotecModel.getDeviceType()));
                sqLiteLogHistory.setDownloadStartTime(sqLiteBrivotecModel.getDownloadStartTime());
                sqLiteLogHistory.setDownloadFinishTime(sqLiteBrivotecModel.getDownloadFinishTime());
                sqLiteLogHistory.setDownloadFailureReason(sqLiteBrivotecModel.getDownloadFailureReason());
                sqLiteLogHistory.setUserId(DPreferences.getUserId(getService()));
                sqLiteLogHistory.setDeviceSubType(sqLiteBrivotecModel.getDeviceSubType());
                sqLiteLogHistory.save(getService());
            }
        }

        /**
         * Same counter and retry rules as the other data tasks. After this step the chain moves on
         * to the Wellington data step.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            lastActivity = Calendar.getInstance();

            if (isSucess) {
                FailureBrivotecDeviceDataSkipCount = 0;
                BrivotecUploaded(MacAddress, true, "Brivotec Data Uploaded");
                callUploadBrivotecDeviceData();
                return;
            } else {
                if (list.size() > 0) {
                    FailureBrivotecDeviceDataSkipCount++;
                    MyBugfender.Log.d(TAG, "Failure BrivotecDeviceData Skip Count : " + FailureBrivotecDeviceDataSkipCount, 4);
                    // Example: the first failure makes the count 1 and retries; a second makes it
                    // 2, the failure is reported and the step advances.
                    if (FailureBrivotecDeviceDataSkipCount <= 1) {
                        BrivotecUploaded(MacAddress, false, "Upload Brivotec Data Failure Retry " + FailureBrivotecDeviceDataSkipCount + " Time");
                        callUploadBrivotecDeviceData();
                        return;
                    } else {
                        BrivotecUploaded(MacAddress, false, "Brivotec Data Uploaded");
                    }
                }
            }
            if (currentStep != ProcessStep.uploadBrivotecData) {
                MyBugfender.Log.d(TAG, "Invalid step", 4);
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute", 4);
        }
    }

    /**
     * Brivotec ping upload, keyed by MAC address and written to CDPingData_ files. Its outcome
     * rules match the Wellington ping task.
     */
    private class UploadBrivotecPingData extends AsyncTask<String, String, Boolean> {

        private List<SqLiteBrivotecDevicePingModel> sqLiteBrivotecDevicePingModelList = null;
        private String filePath;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(getService())) {
                try {
                    SqLiteBrivotecDevicePingModel sqLiteBrivotecDevicePingModel = new SqLiteBrivotecDevicePingModel();
                    sqLiteBrivotecDevicePingModelList = sqLiteBrivotecDevicePingModel.list(getService());

                    if (sqLiteBrivotecDevicePingModelList == null || sqLiteBrivotecDevicePingModelList.size() <= 0)
                        return false;

                    sqLiteBrivotecDevicePingModel = sqLiteBrivotecDevicePingModelList.get(0);
                    // An empty path means the write failed. No request is sent and the run returns
                    // false.
                    filePath = getBrivotecDevicePath(sqLiteBrivotecDevicePingModel);
                    if (!TextUtils.isEmpty(filePath)) {
                        String strBaseUrl = Config.getBaseURL(getService(), DPreferences.getPrefix_Index(getService()));
                        VHApiCallbackImpl vhApiCallbackImpl = new VHApiCallbackImpl(strBaseUrl, getService());
                        VHCommonApi vhCommonApi = new VHCommonApi();
                        Map<String, RequestBody> partMap = new HashMap<>();
                        partMap.put("isPingData", vhApiCallbackImpl.createStringPart("1"));
                        HttpModel httpModel = vhCommonApi.getUploadThirdPartyDeviceDataResponse("UploadBrivotecPingData", getService(), sqLiteBrivotecDevicePingModel.getDeviceMacAddress(), vhApiCallbackImpl, hubMacAddress, filePath, partMap, 0);
                        // A missing reply or a non-200 status only removes the temporary file; the
                        // row stays.
                        if(httpModel == null || httpModel.getStatusCode() != HttpURLConnection.HTTP_OK){
                            Log.i(TAG, "!Response.isSuccess");
                            try {
                                boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                if (isDeleted) {
                                    MyBugfender.Log.d(TAG, "Deleting Brivotec Ping JSON File", 4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else {
                            try {
                                // Removed before parsing, so the file goes even if the body cannot
                                // be read.
                                boolean isDeleted = FileUtils.deleteFile(new File(filePath), null);
                                if (isDeleted) {
                                    MyBugfender.Log.d(TAG, "Deleting Brivotec Ping JSON File : " + sqLiteBrivotecDevicePingModel.getDeviceMacAddress(), 4);
                                }
                                if (!TextUtils.isEmpty(httpModel.getResponse())) {
                                    JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                                    isDeleted = jsonObject.optBoolean("success");
                                    if (isDeleted) {
                                        sqLiteBrivotecDevicePingModel.delete(getService());
                                        MyBugfender.Log.d(TAG, "Uploaded Brivotec Ping Data ID : " + sqLiteBrivotecDevicePingModel.getId() + " MacAddress : " + sqLiteBrivotecDevicePingModel.getDeviceMacAddress() + " Successfully", 3);
                                        BrivotecUploaded(sqLiteBrivotecDevicePingModel.getDeviceMacAddress(), true, "Brivotec Ping Uploaded");
                                        return true;
                                    } else {
                                        if(jsonObject.has("message")) {
                                            String message = jsonObject.optString("message", "");
                                            // The two exact messages remove the row without a
                                            // report, and the loop continues. Other texts keep the
                                            // row.
                                            if("Smart Device not found.".equals(message) || "Invalid Data File.".equals(message)) {
                                                sqLiteBrivotecDevicePingModel.delete(getService());
                                                MyBugfender.Log.d(TAG, "Uploaded Brivotec Ping Data ID : " + sqLiteBrivotecDevicePingModel.getId() + " MacAddress : " + sqLiteBrivotecDevicePingModel.getDeviceMacAddress() + " Message : " + message, 3);
                                                return true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    MyBugfender.Log.d(TAG, "Upload Brivotec Ping Request Generated toUpload", 4);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Could Not UploadBrivotecPingData", e);
                }
                MyBugfender.Log.d(TAG, "BrivotecPing Data Not Available For Upload", 3);
            }
            return false;
        }

        /**
         * Loops while Brivotec pings remain, then advances to the Nexo ping step. A failed run
         * advances at once.
         */
        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            if (isSucess) {
                lastActivity = Calendar.getInstance();
                sendUpdate("Brivotec pings uploaded successfully", true);
                SqLiteBrivotecDevicePingModel sqLiteBrivotecDevicePingModel = new SqLiteBrivotecDevicePingModel();
                sqLiteBrivotecDevicePingModelList = sqLiteBrivotecDevicePingModel.list(getService());
                // Re-read after the deletion, so the loop ends as soon as the table is empty.
                if (sqLiteBrivotecDevicePingModelList.size() > 0) {
                    uploadBrivotecPing();
                } else {
                    if (currentStep != ProcessStep.uploadBrivotecDevicePings) {
                        MyBugfender.Log.d(TAG, "Invalid step", 4);
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute", 4);
                }
            } else {
                lastActivity = Calendar.getInstance();
                if (currentStep != ProcessStep.uploadBrivotecDevicePings) {
                    MyBugfender.Log.d(TAG, "Invalid step", 4);
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute", 4);
            }
        }
    }
}
