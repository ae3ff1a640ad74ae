/*
 * Drives one history download from a BLE device through HistoryManager and reports the outcome to
 * a SellaviaCallback. onCreate must come first: it stores the context and a main-thread Handler,
 * and starts loading encryption keys if they are not yet installed. Connect then arms a 70-second
 * timeout, registers this instance as a HistoryManager callback and starts the download. Progress
 * events re-arm the timeout, while completion, error or timeout call disconnect, which cancels
 * pending handler work and unregisters. A completed download is written to a JSON file and a
 * SqLiteSellaviaModel row on a pool thread, and failures are stored as SqLiteLogHistory rows.
 */
package com.torneren.thirdpartysdk.sellavia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.jalbevel.blesdk.beaconhistory.HistoryItem;
import com.jalbevel.blesdk.beaconhistory.HistoryManager;
import com.jalbevel.blesdk.beaconhistory.LogItem;
import com.jalbevel.blesdk.utils.StaticKeyEncryptionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torneren.thirdpartysdk.sellavia.callback.SellaviaCallback;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.model.VHLiteEncryptionKey;
import com.zendeto.androidlelibrary.sqlite.SqLiteDataLastEventTime;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellaviaUtils implements HistoryManager.Callback {

    /**
     * Shared by all instances and set true only by initEncryption. Until the keys are installed,
     * each onCreate starts another key load.
     */
    public static boolean keyManagerReady = false;

    public Context context = null;
    public SellaviaCallback callback = null;
    /**
     * The device of the latest Connect. Every callback and record writer reports this device and
     * ignores its deviceId argument.
     */
    public SmartDevice device = null;
    public DataState dataState = null;
    /**
     * Created in onCreate and null before that, in which case Connect and progress updates arm no
     * timeout.
     */
    public Handler mainHandler;
    /**
     * Set after addCallback succeeds, so disconnect calls removeCallback at most once per
     * registration.
     */
    public boolean callbackRegistered = false;
    /**
     * Reads the stored key list as JSON and maps each device value to the bytes parsed from its
     * hex namespace value. Entries with an empty device or namespace value are skipped. A later
     * entry with the same device value replaces the earlier one, and an empty stored string yields
     * an empty map.
     */
    public static Map loadEncryptionKeys(){
        MyBugfender.Log.d("SellaviaUtils", "doInBackground", 4);
        Map mMapLoadEncryptionKeys = new HashMap();
        String encryptionKeysJson = DPreferences.getVHLiteEncryptionKey(SDKInsigma.getContext());
        if (!TextUtils.isEmpty(encryptionKeysJson)) {
            Gson gson = new Gson();
            // determine the type:
            Type type = new TypeToken<List<VHLiteEncryptionKey>>() {
            }.getType();
            List<VHLiteEncryptionKey> listEncryptionKeyExisting = gson.fromJson(encryptionKeysJson,
                    type);
            for (VHLiteEncryptionKey vhLiteEncryptionKey : listEncryptionKeyExisting) {
                if (!TextUtils.isEmpty(vhLiteEncryptionKey.getDeviceValue()) &&
                        !TextUtils.isEmpty(vhLiteEncryptionKey.getNameSpaceValue())) {
                    mMapLoadEncryptionKeys.put(vhLiteEncryptionKey.getDeviceValue(), Utils.hexToBytes(vhLiteEncryptionKey.getNameSpaceValue()));
                }
            }
        }
        return mMapLoadEncryptionKeys;
    }
    /**
     * Posted 70000 ms after Connect and re-posted on progress. When it runs, the download is
     * treated as stalled: handler work and the registration are dropped, HistoryManager is told to
     * stop for this address, and the callback gets a timeout error.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            MyBugfender.Log.d("SellaviaUtils", device == null ? "" : device.getAddress() + " timeoutDisconnect", 3);
            disconnect();
            try {
                HistoryManager.interrupt(device.getAddress());
                if (callback != null) {
                    callback.onSellaviaLoadError(device, "timeoutDisconnect", new Exception("timeoutDisconnect"));
                }
            } catch (Exception e) {
                MyBugfender.Log.e("SellaviaUtils", e);
            }
        }
    };

    public SellaviaUtils() {
    }

    /**
     * Stores the context and callback and prepares the main thread handler.
     * @param context
     * @param callback
     */
    public void onCreate(Context context, SellaviaCallback callback) {
        try {
            // Key loading is asynchronous, so keyManagerReady can still be false right after this
            // returns.
            if (!keyManagerReady) {
                init();
            }
            MyBugfender.Log.d("SellaviaUtils", "onCreate", 4);
            this.context = context;
            // Runnables posted to this handler, including timeoutRunnable, run on the main thread.
            mainHandler = new Handler(context.getApplicationContext().getMainLooper());
            this.callback = callback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the callback and cancels pending timeouts.
     */
    public void onDestroy() {
        // Cleared before disconnect, so save tasks that finish later skip their callbacks.
        callback = null;
        MyBugfender.Log.d("SellaviaUtils", "onDestroy", 4);
        disconnect();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels the timeout and unregisters from the history manager.
     */
    public final void disconnect() {
        try {
            if (mainHandler != null) {
                // A null token removes every pending runnable and message, not only
                // timeoutRunnable.
                mainHandler.removeCallbacksAndMessages(null);
                MyBugfender.Log.d("SellaviaUtils", "Disconnect removeCallbacks timeoutDisconnect", 4);
            }
        } catch (final Exception e) {
            MyBugfender.Log.e("SellaviaUtils", e);
        }
        try {
            if (callbackRegistered) {
                // The flag is cleared before removeCallback, so a removal that throws is not
                // retried on the next disconnect.
                callbackRegistered = false;
                HistoryManager.removeCallback(this);
            }
        } catch (final Exception e) {
            MyBugfender.Log.e("SellaviaUtils", e);
        }
    }

    /**
     * Starts downloading the history of the device after the last saved event.
     *
     * @param device
     * @param sqLiteDataLastEventTime
     */
    public void Connect(SmartDevice device, SqLiteDataLastEventTime sqLiteDataLastEventTime, boolean isFromButtonClick, String scanningSessionId) {
        this.device = device;
        // An empty stored time means 0. A non-numeric value throws NumberFormatException out of
        // Connect.
        long lastRecordEventTime = TextUtils.isEmpty(sqLiteDataLastEventTime.getLastRecordEventTime()) ? 0 : Long.parseLong(sqLiteDataLastEventTime.getLastRecordEventTime());
        MyBugfender.Log.d("SellaviaUtils", (device == null ? "" : device.getAddress() + " Connect : " + lastRecordEventTime + " SDK VERSION_NAME: 2.1.13 " + (TextUtils.isEmpty(scanningSessionId)? "" : " ErrorMessage : " + scanningSessionId)), 3);
        if (mainHandler != null) {
            // Cancels any earlier timer so that only one 70-second timeout is pending.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(timeoutRunnable, 70000);
        }
        try {
            // Registered before downloadHistory so that events from the new download reach this
            // instance.
            HistoryManager.addCallback(this);
            callbackRegistered = true;
        } catch (final Exception e) {
            MyBugfender.Log.e("SellaviaUtils", e);
        }
        // Without a model no download starts, but the timeout and registration stay in place, so
        // the timeout fires after 70 seconds and reports an error.
        if (device.getSmartDeviceModel() != null) {
            // Only button-initiated downloads get a fresh start time. Otherwise the previous
            // DataState, or null, is used when records are saved.
            if (isFromButtonClick) {
                dataState = new DataState();
                dataState.startTime = 0;
                dataState.startTime = System.currentTimeMillis();
            }
            // A stored 0 is passed as 0; any other value T becomes T + 1000, so 5000 gives 6000.
            HistoryManager.downloadHistory(context, device.getSmartDeviceModel().getScanResult(),
                    lastRecordEventTime == 0 ? 0 : lastRecordEventTime + 1000);
        }
    }

    /**
     * Loads the encryption keys in the background and installs them on the main thread.
     */
    public static final void init() {
        // Same as
        // Single.fromCallable(callable).subscribeOn(io).observeOn(mainThread).subscribe(initEncryption,
        // logError). Keys load on an io thread and are installed on the main thread. A failure is
        // only logged and leaves keyManagerReady false, and the subscription is not kept.
        try {
            final EncryptionKeyCallable mEncryptionKeyCallable = new EncryptionKeyCallable();
            SingleFromCallable<Map> fromCallable = new SingleFromCallable<Map>(mEncryptionKeyCallable);
            Scheduler ioScheduler = Schedulers.io();
            ObjectHelper.requireNonNull(ioScheduler, "scheduler is null");
            SingleSubscribeOn<Map> subscribeOn = new SingleSubscribeOn<Map>(fromCallable, ioScheduler);
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            if (mainScheduler == null) {
                throw new NullPointerException("scheduler == null");
            }
            final Single<Map> single = new SingleObserveOn<Map>(subscribeOn, mainScheduler);
            single.subscribe(new ConsumerSingleObserver<Map>(SellaviaUtils::initEncryption, SellaviaUtils::logError));
        } catch (final Exception e) {
            MyBugfender.Log.e("SellaviaUtils", e);
        }
    }

    /**
     * Wraps the key map in a StaticKeyEncryptionManager whose getUserId returns 0 and installs it
     * on HistoryManager for all instances. When called through init, it runs on the main thread.
     */
    public static void initEncryption(Map keys) {
        MyBugfender.Log.d("SellaviaUtils", "Received: " + keys + " | Thread: " + Thread.currentThread().getName(), 4);

        // We set the encryption keys, and also the user id
        HistoryManager.setEncryptionManager(new StaticKeyEncryptionManager(keys) {
            @Override
            public final long getUserId() {
                return 0;
            }
        });
        // We tell everyone that the manager is now ready
        keyManagerReady = true;
    }

    public static void logError(Throwable e) {
        MyBugfender.Log.e("SellaviaUtils", "Error: " + e);
    }

    /**
     * Marks the keys as not ready and reloads them from preferences. keyManagerReady stays false
     * until the new load completes.
     */
    public static final void initReset() {
        keyManagerReady = false;
        init();
    }

    @Override
    public void onLoadError(String deviceId, Exception e) {
        // Disconnecting first cancels the timeout, so a failed download is not also reported as a
        // timeout. A null or empty exception message is replaced by a generic text.
        disconnect();
        String ErrorMessage = e != null ? e.getMessage() : "";
        ErrorMessage = TextUtils.isEmpty(ErrorMessage) ? "May be connection fail issue" : ErrorMessage;
        if (callback != null) {
            callback.onSellaviaLoadError(device, ErrorMessage, e);
        }
    }

    @Override
    public void onHistoryLoadComplete(String deviceId, ArrayList<HistoryItem> items, String downloadedHistory) {
        // The timeout is cancelled before saving, so a slow save cannot trigger timeoutRunnable.
        // The save runs on the shared thread pool, not AsyncTask's serial executor.
        disconnect();
        new DataSaveAsync(items, downloadedHistory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves a finished download off the main thread, then reports the result through the callback
     * in onPostExecute on the main thread.
     */
    public class DataSaveAsync extends AsyncTask<Void, Void, Boolean> {

        public final ArrayList items;
        public final String downloadedHistory;

        public DataSaveAsync(final ArrayList items, final String downloadedHistory) {
            this.items = items;
            this.downloadedHistory = downloadedHistory;
        }

        @Override
        public final Boolean doInBackground(Void... arg0) {
            // A null list returns false. An empty list or a successful save returns true. An
            // exception while saving records DATA_SAVE_EXCEPTION and returns false.
            if (items != null) {
                try {
                    if (items.size() > 0) {
                        saveHistoryData(items, downloadedHistory);
                    } else {
                        // An empty download is logged as a failure but still returns true, so the
                        // caller receives onSellaviaLoadComplete with an empty list.
                        saveLogHistory(true, "DATA_SOURCE_NOT_FOUND", new Exception("DATA_SOURCE_NOT_FOUND"));
                    }
                    return true;
                } catch (Exception e) {
                    MyBugfender.Log.e("SellaviaUtils", e);
                    // isExecute is true because this already runs on a pool thread, so the record
                    // is written synchronously.
                    saveLogHistory(true, "DATA_SAVE_EXCEPTION", new Exception("DATA_SAVE_EXCEPTION"));
                }
            }
            return false;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // After onDestroy the callback is null and the result is dropped, although the file
            // and rows are already saved.
            if (callback != null) {
                if (result) {
                    callback.onSellaviaLoadComplete(device, items, downloadedHistory);
                } else {
                    // Both a null list and a save exception arrive here as false and are reported
                    // with the same DATA_SOURCE_NOT_FOUND reason.
                    callback.onSellaviaLogEvent(device, "DATA_SOURCE_NOT_FOUND");
                    callback.onSellaviaLoadError(device, "DATA_SOURCE_NOT_FOUND", new Exception("DATA_SOURCE_NOT_FOUND"));
                }
            }
        }
    }

    @Override
    public void onHistoryLoadProgress(String deviceId, int loadedEvents, int numberOfEvents) {
        // The percentage is truncated to int, and 0 loaded counts as 1. Example with 4 events: 0
        // or 1 loaded gives 25, which is odd, so nothing happens. 2 loaded gives 50, which re-arms
        // the timeout and reports progress.
        int progress = (int) ((loadedEvents == 0 ? loadedEvents + 1 : loadedEvents) / (float) numberOfEvents * 100);
        // Even percentages re-arm the timeout. Only those that are also divisible by 5, that is
        // multiples of 10, reach the callback.
        if (progress % 2 == 0) {
            if (mainHandler != null) {
                mainHandler.removeCallbacks(timeoutRunnable);
                mainHandler.postDelayed(timeoutRunnable, 70000);
            }
            if (progress % 5 == 0) {
                if (callback != null) {
                    callback.onSellaviaLoadProgress(device, loadedEvents, numberOfEvents);
                }
            }
        }
    }

    @Override
    public void onLogEvent(String deviceId, String status) {
        // Empty statuses and statuses starting with Received are not forwarded.
        if (!TextUtils.isEmpty(status) && !status.startsWith("Received")) {
            if (callback != null) {
                callback.onSellaviaLogEvent(device, status);
            }
        }
    }

    /**
     * Firmware, log-download and plain completion events are not used here and are ignored.
     */
    @Override
    public void onFwUpdateEvent(String s, String s1, String s2) {}

    @Override
    public void onFwUpdateComplete(String s, HistoryManager.DeviceInfo deviceInfo) {}

    @Override
    public void onFwUpdateProgress(String s, int i) {}

    @Override
    public void onLogLoadComplete(String deviceId, ArrayList<LogItem> items, String downloadedHistory) {}

    @Override
    public void onLogLoadProgress(String s, int i, int i1) {}

    @Override
    public void onLoadComplete(String s) {

    }

    /**
     * Writes the raw JSON to TC_<current millis>.json under the storage path. Only if the write
     * succeeds and at least one item exists does it save a SqLiteSellaviaModel row and update the
     * stored last event times. Synchronized on this instance with recordLogHistory.
     */
    public final synchronized void saveHistoryData(ArrayList items, String downloadedHistory) throws JSONException {
        if (device != null && device.getAddress() != null) {
            String filePath = DPreferences.getStoragePath(context) +
                    File.separator + "TC_" + System.currentTimeMillis() + ".json";
            boolean isFileCreated = Utils.WriteString(filePath, downloadedHistory);
            if (isFileCreated) {
                // Invalid JSON, or a missing or non-numeric LastEventsAndStatsTimestamp below,
                // throws JSONException after the file is already written.
                JSONObject downloadedHistory_JSONObj = new JSONObject(downloadedHistory);
                if (items != null && items.size() > 0) {
                    // The last element's time becomes the new last record time. The JSON timestamp
                    // is only logged, not stored.
                    HistoryItem historyItem = (HistoryItem) items.get(items.size() - 1);
                    long lastRecordEventTime = historyItem.getTimestamp().getTime();

                    long LastEventsAndStatsTimestampJson = downloadedHistory_JSONObj.getLong
                            ("LastEventsAndStatsTimestamp");



                    SqLiteSellaviaModel sqLiteSellaviaModel = new SqLiteSellaviaModel();
                    sqLiteSellaviaModel.setDeviceMacAddress(device.getAddress());
                    sqLiteSellaviaModel.setJSONFilePath(filePath);

                    // LastSeen is in seconds, while TimeStamp is in milliseconds.
                    sqLiteSellaviaModel.setLastSeen(System.currentTimeMillis() / 1000);
                    sqLiteSellaviaModel.setTimeStamp(System.currentTimeMillis());
                    // Without a DataState, the download times and the failure reason are left
                    // unset.
                    if (dataState != null) {
                        sqLiteSellaviaModel.setDownloadStartTime(String.valueOf(dataState.startTime));
                        sqLiteSellaviaModel.setDownloadFinishTime(String.valueOf(System.currentTimeMillis()));
                        sqLiteSellaviaModel.setDownloadFailureReason("");
                    }
                    sqLiteSellaviaModel.setUserId(DPreferences.getUserId(context));
                    sqLiteSellaviaModel.setDeviceType(SmartDevice.BLETYPE.SYOS_DEVICE.getId());
                    sqLiteSellaviaModel.setDeviceSubType(this.device.getSmartDeviceTypeId());
                    sqLiteSellaviaModel.setLastEventsAndStatsTimestamp(String.valueOf(lastRecordEventTime));
                    sqLiteSellaviaModel.setIsUnEncrypted(1);

                    // These parses are not caught here. A non-numeric stored location throws
                    // before save, and DataSaveAsync then records DATA_SAVE_EXCEPTION.
                    sqLiteSellaviaModel.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                    sqLiteSellaviaModel.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                    sqLiteSellaviaModel.setAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));

                    sqLiteSellaviaModel.save(context);
                    // Both stores get the same last record time as a string.
                    Utils.setWhitelistLastRecordEventTime(context, this.device.getAddress(),  String.valueOf(lastRecordEventTime));
                    Utils.setSqLiteDataLastEventTime(context,
                            SmartDevice.BLETYPE.SYOS_DEVICE,
                            "",
                            this.device.getAddress(),
                            String.valueOf(lastRecordEventTime));
                    MyBugfender.Log.d("SellaviaUtils", device == null ? "" : device.getAddress() + " SellaviaBeacon Save File and LastEventsAndStatsTimestamp : " + lastRecordEventTime + " LastEventsAndStatsTimestampJSON : " + LastEventsAndStatsTimestampJson, 2);
                }
            }
        }
    }

    /**
     * With isExecute true, the record is written on the calling thread. With false, the work goes
     * to a pool-thread saveLogHistoryAsync and the method returns at once.
     */
    public synchronized void saveLogHistory(boolean isExecute, String downloadFailureReason, Exception ex) {
        if (isExecute) {
            recordLogHistory(downloadFailureReason, ex);
        } else {
            new saveLogHistoryAsync(downloadFailureReason, ex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs recordLogHistory on a pool thread. The Boolean result is not read, since there is no
     * onPostExecute.
     */
    public class saveLogHistoryAsync extends AsyncTask<Void, Void, Boolean> {

        public final String downloadFailureReason;
        public final Exception ex;

        public saveLogHistoryAsync(String downloadFailureReason, Exception ex) {
            this.downloadFailureReason = downloadFailureReason;
            this.ex = ex;
        }

        @Override
        public final Boolean doInBackground(Void... arg0) {
            recordLogHistory(this.downloadFailureReason, ex);
            return true;
        }
    }

    /**
     * Always logs the failure. A SqLiteLogHistory row with the reason, finish time, user and
     * device type is saved only when both device and context are set.
     */
    public final synchronized void recordLogHistory(String downloadFailureReason, Exception ex) {
        MyBugfender.Log.e("SellaviaUtils", device == null ? "" : device.getAddress() + " Sellavia saveLogHistory Error : ", ex);
        if (device != null && context != null) {
            SqLiteLogHistory sqLiteLogHistory = new SqLiteLogHistory();
            sqLiteLogHistory.setMacAddress(device.getAddress());
            sqLiteLogHistory.setDeviceType(SmartDevice.BLETYPE.SYOS_DEVICE.getId());
            if (this.dataState != null) {
                sqLiteLogHistory.setDownloadStartTime(String.valueOf(this.dataState.startTime));
            }
            sqLiteLogHistory.setDownloadFinishTime(String.valueOf(System.currentTimeMillis()));
            sqLiteLogHistory.setDownloadFailureReason(downloadFailureReason);
            sqLiteLogHistory.setUserId(DPreferences.getUserId(context));
            sqLiteLogHistory.setDeviceSubType(this.device.getSmartDeviceTypeId());
            sqLiteLogHistory.setDataType(0);

            // A bad stored location is only logged here, so the row is still saved, with the
            // failing location field and those after it left unset.
            try {
                sqLiteLogHistory.setDeviceLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                sqLiteLogHistory.setDeviceLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                sqLiteLogHistory.setDeviceAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));
            } catch (NumberFormatException e) {
                MyBugfender.Log.e("SellaviaUtils", e);
            }
            sqLiteLogHistory.save(context);
            MyBugfender.Log.d("SellaviaUtils", "saveLogHistory", 4);
        }
    }

    /**
     * Holds the start time in milliseconds of a button-initiated download, which is copied into
     * saved records.
     */
    public class DataState {
        public long startTime;
    }
}
