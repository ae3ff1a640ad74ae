/*
 * Drives one Brivotec BLE device through the vendor SDK, from connecting to downloading its log
 * and writing its clock. Connect builds a BrivotecBLEManager and a device object and starts the
 * connection. When bleListener hears onSupportedDeviceConnected, a chain of steps runs on the
 * main-looper handler: local notifications, then remote notifications, then enable operations,
 * then an optional password write, then finishConnectTask. That last step either starts
 * ReadLogTask or just reports the connection. statusListener receives each SDK task result, and a
 * successful log read saves a row and then writes the timestamp. State lives in public fields and
 * the static connectedDevice, and onCreate must run before Connect because it sets the context,
 * handler and callback.
 */
package com.torneren.thirdpartysdk.brivotec;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEManager;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEFirmware;
import com.brivotec.carelbtlesdk.carelblediscover.carelexceptions.UnsupportedDeviceException;
import com.brivotec.carelbtlesdk.tasks.ReadLogTask;
import com.brivotec.carelbtlesdk.tasks.WriteNewPasswordTask;
import com.brivotec.carelbtlesdk.tasks.WritePasswordTask;
import com.brivotec.carelbtlesdk.tasks.WriteTimestampTask;
import com.brivotec.carelbtlesdk.utils.BrivotecBluetoothUtils;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;
import com.brivotec.carelbtlesdk.utils.LogType;
import com.torneren.thirdpartysdk.brivotec.callback.BrivotecCallback;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class BrivotecUtils {
    /**
     * This field is static, so every BrivotecUtils instance shares a single connected device.
     */
    public static BrivotecBLEDevice connectedDevice;
    /**
     * Last setup step, posted either after operations are enabled for device type 0 or after a
     * successful password write. It first checks again that the device is connected, the callback
     * is set and Bluetooth is on. Any failed check goes through bleListener.onDeviceDisconnected,
     * so the disconnect path reports the state. A null connectedDevice passes the first check.
     */
    public final Runnable finishConnectTask = new Runnable() {
        @Override
        public void run() {
            if (connectedDevice != null &&
                    (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback==null)) {
                bleListener.onDeviceDisconnected(connectedDevice);
                return;
            }

            if (context != null && !BrivotecBluetoothUtils.isBluetoothOn(context)) {
                bleListener.onDeviceDisconnected(connectedDevice);
                return;
            }

            // When downloading, downloadFailed keeps the true value Connect preset until the
            // read-log response clears it. Otherwise the callback gets complete false, connected
            // true and failed false.
            if(downloadEnabled){
                callback.onBrivotecDownloading(smartDevice,true);
                startReadLog();
            }else{
                if(callback != null) {
                    downloadComplete = false;
                    deviceConnected = true;
                    downloadFailed = false;
                    callback.onBrivotecConnectionStateChanged(smartDevice, downloadComplete, deviceConnected, downloadFailed);
                }
            }
        }
    };
    /**
     * Posted 1200 ms after the remote notification step succeeds. It only hands over to
     * writeEnableOperations, which holds the checks and the branching.
     */
    public final Runnable enableOperationsTask = new Runnable() {
        @Override
        public void run() {
            writeEnableOperations();
        }
    };
    /**
     * Reads the password when it runs, not when it is posted, from the deviceAccess that Connect
     * filled with the whitelist default password for device types 1 to 3.
     */
    public final Runnable writePasswordRunnable = new Runnable() {
        @Override
        public void run() {
            writePasswordBT(deviceAccess.getPassword());
        }
    };
    // Connection setup chain: local RX notifications, then remote RX notifications, then enable operations
    public final Runnable enableLocalNotifTask = new Runnable() {
        public void run() {
            if (connectedDevice != null &&
                    (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback==null)) {
                if(bleListener != null) {
                    bleListener.onDeviceDisconnected(connectedDevice);
                }
                return;
            }

            if (context != null && !BrivotecBluetoothUtils.isBluetoothOn(context)) {
                if(bleListener != null) {
                    bleListener.onDeviceDisconnected(connectedDevice);
                }
                return;
            }

            // On failure this runnable posts itself again every 800 ms with no cap on attempts.
            // Only a non-connected status, a cleared callback, Bluetooth being off or a handler
            // cleared by onDestroy ends the loop.
            boolean start = connectedDevice.enableLocalRXNotif();
            MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "enableLocalRXNotif Success : " + start, 3);
            if (start) {
                if(handler != null) {
                    handler.postDelayed(enableRemoteNotifTask, 800);
                }
            } else {
                if(handler != null) {
                    handler.postDelayed(enableLocalNotifTask, 800);
                }
            }
        }
    };
    public final Runnable enableRemoteNotifTask = new Runnable() {
        public void run() {
            if (connectedDevice != null &&
                    (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback==null)) {
                if(bleListener != null) {
                    bleListener.onDeviceDisconnected(connectedDevice);
                }
                return;
            }

            if (context != null && !BrivotecBluetoothUtils.isBluetoothOn(context)) {
                if(bleListener != null) {
                    bleListener.onDeviceDisconnected(connectedDevice);
                }
                return;
            }

            // Same retry loop as the local step, but success waits 1200 ms before enabling
            // operations instead of 800 ms.
            boolean start = connectedDevice.enableRemoteRXNotif();
            MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "enableRemoteRXNotif Success : " + start, 3);

            if(start){
                if (handler != null) {
                    handler.postDelayed(enableOperationsTask, 1200);
                }
            }else{
                if(handler != null) {
                    handler.postDelayed(enableRemoteNotifTask, 800);
                }
            }
        }
    };
    /**
     * Receives connection events from BrivotecBLEManager. The guards in this class also call
     * onDeviceDisconnected directly, so real and detected disconnects end in handleDisconnection
     * alike.
     */
    public final BrivotecBLEListener bleListener = new BrivotecBLEListener() {
        @Override
        public void onDeviceDisconnected(BrivotecBLEDevice brivotecBLEDevice) {
            MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "onDeviceDisconnected", 3);
            handleDisconnection(brivotecBLEDevice);
        }

        @Override
        public void onSupportedDeviceConnected(BrivotecBLEDevice brivotecBLEDevice) {
            MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "onSupportedDeviceConnected", 3);
            // Every later step compares getStatus with STATE_CONNECTED, so the status must be set
            // here. The SDK's device object then replaces the one Connect stored in the static
            // field.
            brivotecBLEDevice.setStatus(BluetoothProfile.STATE_CONNECTED);
            connectedDevice = brivotecBLEDevice;
            if(handler != null) {
                handler.postDelayed(enableLocalNotifTask, 800);
            }
        }
    };
    /**
     * Created in onCreate on the main looper, so every posted step runs on the main thread. While
     * it is null each post is skipped, which silently stops the setup chain, and onDestroy removes
     * all pending posts.
     */
    public Handler handler;
    public BrivotecDeviceAccess deviceAccess = null;
    /**
     * Copied from the whitelist entry in Connect, or null when the entry has none, and passed to
     * ReadLogTask.
     */
    public String lastRecordEventTime = null;
    public BrivotecBLEManager bleManager = null;
    /**
     * downloadComplete, deviceConnected and downloadFailed are the three values passed to
     * onBrivotecConnectionStateChanged. handleDisconnection always passes connected as false and
     * sends the other two as they stand at that moment.
     */
    public boolean downloadComplete = false;
    /**
     * Makes a second Connect return at once. handleDisconnection, onDestroy and the early failures
     * inside Connect clear it, but a successful setup does not.
     */
    public boolean connectInProgress = false;
    public boolean deviceConnected = false;
    public boolean downloadFailed = false;
    public Context context = null;
    public BrivotecCallback callback = null;
    public SmartDevice smartDevice = null;
    public DataState dataState = null;
    /**
     * Set in onCreate. It decides whether finishConnectTask reads the log or only reports the
     * connection, and whether the timestamp response then disconnects or reports through
     * onTimeStampChanged.
     */
    public boolean downloadEnabled = false;
    public boolean retryDefaultPassword = false;
    /**
     * Each task field pairs with an in-progress flag. The flag is exposed to the SDK through the
     * is* methods of statusListener, and a non-null field stops a second task of that kind from
     * starting. Both are reset in the matching response, in handleDisconnection and in onDestroy.
     */
    public boolean passwordWriteInProgress = false;
    public WritePasswordTask writePasswordTask = null;
    public WriteNewPasswordTask writeNewPasswordTask = null;
    public boolean newPasswordInProgress = false;
    public boolean readLogInProgress = false;
    public ReadLogTask readLogTask = null;
    public boolean timestampInProgress = false;
    public WriteTimestampTask writeTimestampTask = null;
    /**
     * The bridge the SDK tasks call back into. It routes log output, supplies the storage path,
     * device, access data and context, receives each task result, and answers the in-progress
     * queries.
     */
    public final BrivotecBLEStatusListener statusListener = new BrivotecBLEStatusListener() {
        @Override
        public void debugLog(String tag, int type, String message, Exception e) {
            // The error type logs the exception when there is one, otherwise a non-empty message,
            // otherwise nothing. Unknown types fall back to debug level.
            if (type == LogType.D) {
                MyBugfender.Log.d(tag, message, 3);
            } else if (type == LogType.I) {
                MyBugfender.Log.i(tag, message, 3);
            } else if (type == LogType.W) {
                MyBugfender.Log.w(tag, message, 3);
            } else if (type == LogType.E) {
                if (e != null) {
                    MyBugfender.Log.e(tag, e, 3);
                } else if (!TextUtils.isEmpty(message)) {
                    MyBugfender.Log.e(tag, message, 3);
                }
            } else {
                MyBugfender.Log.d(tag, message, 3);
            }
        }

        @Override
        public String getStorgePath() {
            return DPreferences.getStoragePath(context);
        }

        // Runs when ReadLogTask ends. It clears the task state first so another read could start,
        // then handles the result while holding the outer instance's lock.
        @Override
        public void setReadLogTaskResponse(boolean success, long startTime, long endTime, String jsonListStringFilePath, String lastRecordEventTime) {
            readLogInProgress = false;
            readLogTask = null;
            // The lock is on the outer BrivotecUtils instance, the same monitor that saveLogHistory
            // and saveLogHistoryLocal hold. A save made from inside this block therefore re-enters
            // the lock and does not block.
            synchronized (BrivotecUtils.this) {
                // A lost connection here only writes a log-history row; it does not call
                // disconnect.
                if (connectedDevice != null &&
                        (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback==null)) {
                    saveLogHistory(true,"DEVICE_DISCONNECTED",new Exception("DEVICE_DISCONNECTED"));
                    return;
                }
                try {
                    // Missing context or device data skips saving, and the disconnect callback
                    // then reports the flags as they stand.
                    if (context == null || smartDevice == null || smartDevice.getAddress() == null) {
                        disconnect();
                        return;
                    }

                    // On success the JSON file path, timings, user, device type, last event time
                    // and location are saved as one row. The whitelist and the last event time are
                    // updated, and the timestamp write starts. The return skips the disconnect at
                    // the end, because the timestamp response disconnects when downloading is on.
                    if (success) {
                        SqLiteBrivotecModel sqLiteBrivotecModel = new SqLiteBrivotecModel();
                        sqLiteBrivotecModel.setDeviceMacAddress(smartDevice.getAddress());
                        sqLiteBrivotecModel.setJSONFilePath(jsonListStringFilePath);
                        // lastSeen is in whole seconds and timeStamp in milliseconds; for example
                        // 5,000,123 ms gives a lastSeen of 5,000.
                        sqLiteBrivotecModel.setLastSeen(System.currentTimeMillis() / 1000L);
                        sqLiteBrivotecModel.setTimeStamp(System.currentTimeMillis());
                        // dataState exists only when Connect was called with toExceptRetry true,
                        // so otherwise the row has no start, finish or failure fields.
                        if(dataState != null){
                            sqLiteBrivotecModel.setDownloadStartTime(String.valueOf(dataState.startTime));
                            sqLiteBrivotecModel.setDownloadFinishTime(String.valueOf(System.currentTimeMillis()));
                            sqLiteBrivotecModel.setDownloadFailureReason("");
                        }

                        sqLiteBrivotecModel.setUserId(DPreferences.getUserId(context));
                        sqLiteBrivotecModel.setDeviceType(SmartDevice.BLETYPE.BRIVOTEC_DEVICE.getId());
                        sqLiteBrivotecModel.setDeviceSubType(smartDevice.getSmartDeviceTypeId());
                        // Inside this method lastRecordEventTime is the response parameter, which
                        // shadows the field. The value the SDK returns is what gets saved, and it
                        // reaches the next Connect through the whitelist entry.
                        sqLiteBrivotecModel.setLastEventsAndStatsTimestamp(lastRecordEventTime);
                        sqLiteBrivotecModel.setIsUnEncrypted(1);

                        // These parses have no catch of their own. A malformed stored value throws
                        // NumberFormatException, the row is not saved, and the outer catch logs
                        // DATA_SAVE_EXCEPTION before disconnecting.
                        sqLiteBrivotecModel.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                        sqLiteBrivotecModel.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                        sqLiteBrivotecModel.setAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));

                        sqLiteBrivotecModel.save(context);
                        // The file size is used only in the log line below; a missing file logs 0
                        // bytes.
                        File jsonListFile = new File(jsonListStringFilePath);
                        long fileByteSaved = 0;
                        if (jsonListFile.exists()) {
                            fileByteSaved = jsonListFile.length();
                        }

                        Utils.setWhitelistLastRecordEventTime(context, smartDevice.getAddress().trim(), lastRecordEventTime);
                        Utils.setSqLiteDataLastEventTime(context,SmartDevice.BLETYPE.BRIVOTEC_DEVICE,"",smartDevice.getAddress(),lastRecordEventTime);
                        MyBugfender.Log.d("BRIVOTEC_BLE_DEMO", "BrivotecPJBT Save File Byte : " + fileByteSaved + " LastEventsAndStatsTimestamp : " + lastRecordEventTime + " Elapsed Time : " + (endTime - startTime) + " ms", 3);
                        downloadComplete = true;
                        downloadFailed = false;
                        startWriteTimestampTask();
                        return;
                    } else {
                        downloadComplete = false;
                        downloadFailed = true;
                        saveLogHistory(true,"DATA_SOURCE_NOT_FOUND",new Exception("DATA_SOURCE_NOT_FOUND"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    saveLogHistory(true,"DATA_SAVE_EXCEPTION",e);
                }

                // Reached after a failed read or an exception. The disconnect leads to
                // handleDisconnection, which reports downloadComplete false and downloadFailed
                // true.
                disconnect();
            }
        }

        @Override
        public void setReadTimestampTaskResponse(boolean success, long timestamp) {
        }

        // In download mode the device disconnects whether or not the write succeeded, and
        // handleDisconnection then reports downloadComplete true. Without downloading, the result
        // goes to onTimeStampChanged and the connection stays open.
        @Override
        public void setWriteTimestampTaskResponse(boolean success) {
            timestampInProgress = false;
            writeTimestampTask = null;
            if (connectedDevice != null &&
                    (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED|| callback==null)) {
                handleDisconnection(connectedDevice);
                return;
            }

            if (connectedDevice != null && downloadEnabled) {
                connectedDevice.disconnect();
            }else{
                if(callback != null){
                    callback.onTimeStampChanged(smartDevice,success);
                }
            }
        }

        @Override
        public void setReadRTCFailTaskResponse(boolean success, byte[] rtcFail) {

        }

        @Override
        public void setReadTempTaskResponse(boolean success, String temp) {

        }

        @Override
        public void setReadSetpointTaskResponse(boolean success, String setpoint) {

        }

        @Override
        public void setRefreshEEPROMTaskResponse(boolean success) {

        }

        @Override
        public void setResetLogsTaskResponse(boolean success) {

        }

        @Override
        public void setReadTimezoneTaskResponse(boolean success, String timezone) {

        }

        @Override
        public void setWriteSetpointTaskResponse(boolean success) {

        }

        @Override
        public void setFWFlashStatus(boolean success) {

        }

        @Override
        public void setWriteTimezoneTaskResponse(boolean success) {

        }

        // Clears the task state before the callback, so the callback may start another password
        // change.
        @Override
        public void setWriteNewPasswordTaskResponse(boolean success) {
            writeNewPasswordTask = null;
            newPasswordInProgress = false;

            if (callback != null) {
                callback.onNewPasswordSet(smartDevice,success);
            }
        }

        // synchronized here locks the statusListener object, not the outer instance that
        // saveLogHistory locks. Success posts finishConnectTask after 800 ms. If handler is null,
        // neither success nor failure is acted on.
        @Override
        public synchronized void setWritePasswordTaskResponse(boolean success) {
            MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "Write Password success : " + success, 3);

            passwordWriteInProgress = false;
            writePasswordTask = null;

            if (connectedDevice != null && (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback == null)) {
                handleDisconnection(connectedDevice);
                return;
            }

            if (handler != null) {
                if (success) {
                    handler.postDelayed(finishConnectTask, 800);
                } else {

                    // With retryDefaultPassword on, a failed write of that fixed password calls
                    // isPasswordFailed and returns. It leaves the connection open and the flags
                    // untouched, so the caller decides what happens next.
                    if(retryDefaultPassword){
                        if(deviceAccess.getPassword().equalsIgnoreCase("12345678")){
                            callback.isPasswordFailed(smartDevice);
                            return;
                        }
                    }

                    // Any other failure marks the download failed and disconnects, and
                    // handleDisconnection reports that result.
                    downloadComplete = false;
                    downloadFailed = true;
                    if (connectedDevice != null) {
                        connectedDevice.disconnect();
                    }
                }
            }
        }

        @Override
        public void updateStatus(String statusMessage) {
        }

        @Override
        public void updateLog(String logMessage) {

        }

        // Only the message reaches the callback; the success flag is dropped.
        @Override
        public void onProgressUpdate(boolean success, String message) {
            if(callback != null){
                callback.onBrivotecCoolerMessage(smartDevice,message);
            }
        }

        @Override
        public void clearLog() {

        }

        // The SDK tasks fetch the current device from here, so they act on whatever object
        // connectedDevice holds when they run.
        @Override
        public BrivotecBLEDevice getDevice() {
            return connectedDevice;
        }

        @Override
        public BrivotecDeviceAccess getBrivotecDeviceAccess() {
            return deviceAccess;
        }

        // No firmware is ever selected; this class never flashes firmware.
        @Override
        public BrivotecBLEFirmware getSelectedFirmware() {
            return null;
        }

        @Override
        public Context getContext() {
            return context;
        }

        // Appends each piece of downloaded text to actualLog.txt in the app's external files
        // directory, creating the file on first use. Nothing is written when context is null, and
        // I/O errors are only printed.
        @Override
        public void saveDownload(String download) {
            if (context != null) {
                File actualLogFile = new File(context.getExternalFilesDir(null), "actualLog.txt");
                try {
                    if (!actualLogFile.exists()) {
                        actualLogFile.createNewFile();
                        actualLogFile.setReadable(true);
                        actualLogFile.setWritable(true);
                    }

                    FileOutputStream fOut = new FileOutputStream(actualLogFile, true);
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    myOutWriter.write(download);
                    myOutWriter.flush();
                    myOutWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only four of these queries report real state: the password write, the timestamp write,
        // the log read and the new-password write. The rest always return false.
        @Override
        public boolean isWritePassword() {
            return passwordWriteInProgress;
        }

        @Override
        public boolean isRefreshEEPROM() {
            return false;
        }

        @Override
        public boolean isResetLogs() {
            return false;
        }

        @Override
        public boolean isReadSetpoint() {
            return false;
        }

        @Override
        public boolean isWriteSetpoint() {
            return false;
        }

        @Override
        public boolean isWriteTimestamp() {
            return timestampInProgress;
        }

        @Override
        public boolean isReadTimestamp() {
            return false;
        }

        @Override
        public boolean isReadTemp() {
            return false;
        }

        @Override
        public boolean isReadTimezone() {
            return false;
        }

        @Override
        public boolean isWriteTimezone() {
            return false;
        }

        @Override
        public boolean isReadLog() {
            return readLogInProgress;
        }

        @Override
        public boolean isReadRTCFail() {
            return false;
        }

        @Override
        public boolean isWriteNewPassword() {
            return newPasswordInProgress;
        }
    };

    /**
     * Entry point for one connection attempt; onCreate must already have set context and callback.
     * It builds the access data from the whitelist entry and creates the manager and device, then
     * starts the connection. The rest of the setup continues only when bleListener receives
     * onSupportedDeviceConnected.
     */
    public void Connect(SmartDevice smartDevice, boolean toExceptRetry, SqLiteWhiteListDeviceModel whiteListDevice) {

        if (connectInProgress) {
            MyBugfender.Log.d("BRIVOTEC_BLE_DEMO", "Connect Request inProcess", 3);
            return;
        }

        MyBugfender.Log.d("BRIVOTEC_BLE_DEMO", "Connect", 3);
        if (!TextUtils.isEmpty(whiteListDevice.getLastRecordEventTime())) {
            lastRecordEventTime = whiteListDevice.getLastRecordEventTime();
        } else {
            lastRecordEventTime = null;
        }

        connectInProgress = true;

        deviceAccess = new BrivotecDeviceAccess();

        deviceAccess.setAccessToken(whiteListDevice.getAccessToken());
        // The device type codes follow this order: BrivotecPJBT 0, BrivotecPJBTM2 1, BrivotecIJBT
        // 2, BrivotecIJBTM2 3. Only codes 1 to 3 get a password, and any other type leaves the
        // type and password unset here.
        if(smartDevice.getSmartDeviceType() == SmartDeviceType.BrivotecPJBT) {
            deviceAccess.setDeviceType(0);
        }else if(smartDevice.getSmartDeviceType() == SmartDeviceType.BrivotecPJBTM2){
            deviceAccess.setDeviceType(1);
            deviceAccess.setPassword(whiteListDevice.getDefaultPassword());
        }else if(smartDevice.getSmartDeviceType() == SmartDeviceType.BrivotecIJBT){
            deviceAccess.setDeviceType(2);
            deviceAccess.setPassword(whiteListDevice.getDefaultPassword());
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.BrivotecIJBTM2) {
            deviceAccess.setDeviceType(3);
            deviceAccess.setPassword(whiteListDevice.getDefaultPassword());
        }

        this.smartDevice = smartDevice;
        downloadComplete = false;
        deviceConnected = false;

        // Preset to true so that any exit before a successful log read reports a failed download.
        downloadFailed = true;

        try {
            // The manager throws UnsupportedDeviceException when the phone lacks the needed
            // Bluetooth support. That case reports the failure and frees connectInProgress.
            bleManager = new BrivotecBLEManager(context, bleListener, statusListener);
        } catch (UnsupportedDeviceException e) {
            MyBugfender.Log.w("BRIVOTEC_BLE_DEMO", "This device does not support BT protocol", 3);
            if(callback != null) {
                callback.onBrivotecConnectionStateChanged(smartDevice,downloadComplete,deviceConnected,downloadFailed);
            }

            connectInProgress = false;
            return;
        }

        if (smartDevice.getDevice() != null) {
            connectedDevice = new BrivotecBLEDevice();
            connectedDevice.setDevice(smartDevice.getDevice());
            connectedDevice.setBrivotecBLEManager(bleManager);
            if(toExceptRetry){
                // dataState, and so the recorded download times, exist only for calls with
                // toExceptRetry true.
                dataState = new DataState();
                dataState.startTime = 0;
                dataState.startTime = System.currentTimeMillis();
            }
            // On a false result the failure is reported and connectInProgress is cleared; a true
            // result keeps it set while the setup chain runs.
            boolean connected = connectedDevice.connect(5000);
            if (!connected) {
                MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "Connection Fail", 3);
                if(callback != null) {
                    callback.onBrivotecConnectionStateChanged(smartDevice,downloadComplete,deviceConnected,downloadFailed);
                }

                connectInProgress = false;
            }
        }
    }

    /**
     * Third setup step, reached through enableOperationsTask after both notification steps
     * succeed. It sends the deviceAccess built by Connect, so it needs Connect to have run first.
     */
    public final void writeEnableOperations() {

        MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "writeEnableOpBT", 3);
        if (connectedDevice != null &&
                (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback==null)) {
            if(bleListener != null) {
                bleListener.onDeviceDisconnected(connectedDevice);
            }
            return;
        }

        if (context != null && !BrivotecBluetoothUtils.isBluetoothOn(context)) {
            if(bleListener != null) {
                bleListener.onDeviceDisconnected(connectedDevice);
            }
            return;
        }

        // Only a result code of 1000 counts as success. Type 0 (BrivotecPJBT) goes straight to
        // finishConnectTask; every other type must first pass a password write. Any other code
        // marks the download failed and disconnects, and the disconnect callback then reports the
        // state.
        if (connectedDevice.enableOperations(deviceAccess).first.intValue() == 1000) {
            MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "Read/Write Operations enabled successful", 3);
            if(handler != null) {
                if (deviceAccess.getDeviceType() == 0) {
                    handler.postDelayed(finishConnectTask, 800);
                } else {
                    handler.postDelayed(writePasswordRunnable, 800);
                    return;
                }
            }
        } else {
            MyBugfender.Log.e("BRIVOTEC_BLE_DEMO", "Read/Write Operations enabled failed", 3);

            downloadFailed = true;
            if(connectedDevice != null) {
                connectedDevice.disconnect();
            }
        }
    }

    /**
     * Only asks the device to disconnect. The flags are reported later, when
     * bleListener.onDeviceDisconnected fires, and nothing happens when there is no device.
     */
    public void disconnect() {
        if (connectedDevice != null) {
            connectedDevice.disconnect();
        }
    }

    /**
     * The location preferences are parsed as doubles as well; an unparsable value is logged and the
     * row is saved without the location.
     */
    public final synchronized void saveLogHistoryLocal(String reason,Exception e) {
        // The error is logged even when the method then returns early; a null smartDevice or
        // context saves no row.
        MyBugfender.Log.e("BrivotecUtils", smartDevice == null ? "" : smartDevice.getAddress() + " Brivotec saveLogHistory Error : ", e);
        if(smartDevice == null || context == null){
            return;
        }

        SqLiteLogHistory logHistory = new SqLiteLogHistory();
        logHistory.setMacAddress(smartDevice.getAddress());
        logHistory.setDeviceType(SmartDevice.BLETYPE.BRIVOTEC_DEVICE.getId());
        // The start time appears only when dataState exists, while the finish time is always the
        // current time in milliseconds.
        if(dataState != null) {
            logHistory.setDownloadStartTime(String.valueOf(dataState.startTime));
        }
        logHistory.setDownloadFinishTime(String.valueOf(System.currentTimeMillis()));
        logHistory.setDownloadFailureReason(reason);
        logHistory.setUserId(DPreferences.getUserId(context));
        logHistory.setDeviceSubType(smartDevice.getSmartDeviceTypeId());
        logHistory.setDataType(0);

        try {
            logHistory.setDeviceLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
            logHistory.setDeviceLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
            logHistory.setDeviceAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));
        } catch (NumberFormatException ex) {
            MyBugfender.Log.e("BrivotecUtils", ex);
        }
        logHistory.save(context);
        MyBugfender.Log.d("BrivotecUtils", "saveLogHistory", 4);
    }

    /**
     * Same as the four-argument form with retryDefaultPassword false.
     */
    public void onCreate(Context context, boolean downloadEnabled,
                         BrivotecCallback callback) {
        onCreate(context, downloadEnabled, false, callback);
    }

    /**
     * Must be called before Connect. A null context throws when the handler is built; the
     * exception is caught and printed, and handler and callback stay unset, so later posts are
     * skipped.
     */
    public void onCreate(Context context, boolean downloadEnabled, boolean retryDefaultPassword,
                         BrivotecCallback callback) {
        try {
            MyBugfender.Log.d("BRIVOTEC_BLE_DEMO", "onCreate", 2);
            this.context = context;
            this.downloadEnabled = downloadEnabled;
            this.retryDefaultPassword = retryDefaultPassword;

            handler = new Handler(this.context.getApplicationContext().getMainLooper());

            this.callback = callback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 differs from BluetoothProfile.STATE_CONNECTED, so every guard in this class
     * afterwards treats both device objects as disconnected. Running tasks are cancelled and their
     * flags cleared, and the final state goes to the callback with connected false. The device
     * argument must not be null.
     */
    public final void handleDisconnection(BrivotecBLEDevice device) {
        connectInProgress = false;
        device.setStatus(1);
        if (connectedDevice != null) {
            connectedDevice.setStatus(1);
        }

        if (writePasswordTask != null && !writePasswordTask.isCancelled()) {
            passwordWriteInProgress = false;
            writePasswordTask.cancel(true);
            writePasswordTask = null;
        }

        if (readLogTask != null && !readLogTask.isCancelled()) {
            readLogInProgress = false;
            readLogTask.cancel(true);
            readLogTask = null;
        }

        if (writeTimestampTask != null && !writeTimestampTask.isCancelled()) {
            timestampInProgress = false;
            writeTimestampTask.cancel(true);
            writeTimestampTask = null;
        }


        if (writeNewPasswordTask != null && !writeNewPasswordTask.isCancelled()) {
            newPasswordInProgress = false;
            writeNewPasswordTask.cancel(true);
            writeNewPasswordTask = null;
        }

        deviceConnected = false;

        if(callback != null){
            callback.onBrivotecConnectionStateChanged(smartDevice,downloadComplete,false,downloadFailed);
        }
    }

    /**
     * Starts a log read only when none is running. It resets dataState.startTime to now, so the
     * saved download time is measured from the start of the read rather than from the start of
     * Connect.
     */
    public final void startReadLog() {

            if (readLogTask == null) {
                readLogInProgress = true;
                if(dataState != null){
                    dataState.startTime = System.currentTimeMillis();
                }
                readLogTask = new ReadLogTask(statusListener, deviceAccess, true, true, false, lastRecordEventTime);

                readLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

    }

    /**
     * True only after finishConnectTask reports a connection without downloading;
     * handleDisconnection clears it.
     */
    public boolean isDeviceConnected(){
        return deviceConnected;
    }

    /**
     * The callback is cleared first, so any task result that still arrives fails the callback
     * check and takes the disconnect path. Tasks are cancelled, the connection is closed and
     * pending handler posts are removed. Unlike handleDisconnection, nothing is reported to the
     * callback.
     */
    public void onDestroy() {
        connectInProgress = false;
        MyBugfender.Log.d("BRIVOTEC_BLE_DEMO", "onDestroy", 2);

        callback = null;
        if (writePasswordTask != null && !writePasswordTask.isCancelled()) {
            passwordWriteInProgress = false;
            writePasswordTask.cancel(true);
            writePasswordTask = null;
        }

        if (readLogTask != null && !readLogTask.isCancelled()) {
            readLogInProgress = false;
            readLogTask.cancel(true);
            readLogTask = null;
        }

        if (writeTimestampTask != null && !writeTimestampTask.isCancelled()) {
            timestampInProgress = false;
            writeTimestampTask.cancel(true);
            writeTimestampTask = null;
        }

        if (writeNewPasswordTask != null && !writeNewPasswordTask.isCancelled()) {
            newPasswordInProgress = false;
            writeNewPasswordTask.cancel(true);
            writeNewPasswordTask = null;
        }

        if(connectedDevice != null) {
            connectedDevice.closeConnection();
            connectedDevice.setStatus(1);
        }

        bleManager = null;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ignored while a new-password write is running; the result arrives through onNewPasswordSet.
     * Unlike the other starters, it does not check whether Bluetooth is on.
     */
    public void setNewPassword(String password){
        if (connectedDevice != null &&
                (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback==null)) {
            handleDisconnection(connectedDevice);
            return;
        }

        if (writeNewPasswordTask == null) {
            newPasswordInProgress = true;
            writeNewPasswordTask = new WriteNewPasswordTask(statusListener, password);
            writeNewPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called after a successful log read. The device gets the current time in whole seconds as an
     * int; for example 1,234,567 ms becomes 1,234.
     */
    public void startWriteTimestampTask(){
        if (connectedDevice != null &&
                (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback==null)) {
           if(bleListener != null) {
               bleListener.onDeviceDisconnected(connectedDevice);
           }
            return;
        }

        if (context != null && !BrivotecBluetoothUtils.isBluetoothOn(context)) {
            if(bleListener != null) {
                bleListener.onDeviceDisconnected(connectedDevice);
            }
            return;
        }

        if (writeTimestampTask == null) {
            timestampInProgress = true;
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            writeTimestampTask = new WriteTimestampTask(statusListener, currentTime);
            writeTimestampTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * With isProcessOnMainThread true the row is saved on the calling thread; otherwise it is
     * saved on the thread pool. Both paths end in saveLogHistoryLocal, which locks this instance.
     */
    public synchronized void saveLogHistory(boolean isProcessOnMainThread, String reason,Exception e) {
        if(isProcessOnMainThread){
            saveLogHistoryLocal(reason,e);
        }else{
            new saveLogHistoryAsync(reason,e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * An inner class, so the background save reaches the outer instance's state; its returned true
     * is never read.
     */
    public class saveLogHistoryAsync extends AsyncTask {
        public final String reason;
        public final Exception e;
        public saveLogHistoryAsync(String reason, Exception e) {
            this.reason = reason;
            this.e = e;
        }
        @Override
        public final Object doInBackground(Object[] voids) {
            saveLogHistoryLocal(reason,e);
            return true;
        }
    }

    /**
     * Stores the password in deviceAccess before starting the task, so SDK code that reads the
     * access data sees the same value. Ignored while a password write is already running.
     */
    public void writePasswordBT(String password) {
        if (connectedDevice != null &&
                (connectedDevice.getStatus() != BluetoothProfile.STATE_CONNECTED || callback==null)){
            if(bleListener != null) {
                bleListener.onDeviceDisconnected(connectedDevice);
            }
            return;
        }

        if (context != null && !BrivotecBluetoothUtils.isBluetoothOn(context)) {
            if(bleListener != null) {
                bleListener.onDeviceDisconnected(connectedDevice);
            }
            return;
        }

        if (writePasswordTask == null) {
            passwordWriteInProgress = true;
            deviceAccess.setPassword(password);
            writePasswordTask = new WritePasswordTask(statusListener, password);
            writePasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Holds the download start time in milliseconds. It exists only when Connect was called with
     * toExceptRetry true, and startReadLog resets it.
     */
    public class DataState{
        public long startTime;
    }

    /**
     * Returns the static field, so every instance of this class sees the same device.
     */
    public BrivotecBLEDevice getBrivotecBLEDevice(){
        return connectedDevice;
    }
}
