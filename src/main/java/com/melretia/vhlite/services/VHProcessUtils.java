package com.melretia.vhlite.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.dordelix.sdk.exception.DordelixBleError;
import com.dordelix.utils.ClientSettings;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCommunicationEvent;
import com.jalbevel.blesdk.beaconhistory.HistoryItem;
import com.melretia.vhlite.MessageTask;
import com.melretia.vhlite.melreTiaApp;
import com.torneren.thirdpartysdk.brivotec.BrivotecUtils;
import com.torneren.thirdpartysdk.brivotec.callback.BrivotecCallback;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecDevicePingModel;
import com.torneren.thirdpartysdk.nexo.DordelixUtils;
import com.torneren.thirdpartysdk.nexo.callback.DordelixInternalCallback;
import com.torneren.thirdpartysdk.nexo.sqlite.SqLiteNexoDevicePingModel;
import com.torneren.thirdpartysdk.sellavia.SellaviaUtils;
import com.torneren.thirdpartysdk.sellavia.callback.SellaviaCallback;
import com.torneren.thirdpartysdk.sellavia.check.SellaviaCheck;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaDevicePingModel;
import com.torneren.thirdpartysdk.wellington.WellingtonUtils;
import com.torneren.thirdpartysdk.wellington.callback.WellingtonCallback;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonDevicePingModel;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The scan and download engine of UploadDataService. Started by the "vhlite.VH.Start.Action" and
 * stopped by "vhlite.VH.Stop.Action", it runs cycles on a main-looper Handler: each cycle is
 * started by {@link #startScan}, which scans for the configured time (the scanner keeps the devices
 * of a known family within the RSSI range) and records a ping row for each valid device it sees;
 * then the devices found are gone through one by one ({@link #startProcess}), each with new data
 * downloaded by its vendor's wrapper, whose callbacks end the device and post a RetryTask for the
 * next one. Service-frequency minutes after a cycle the next one starts; outside the working hours
 * (when set) no scan runs, and with the stop counter set the engine stops after that many cycles.
 * Status text goes out through MessageTask (notification, Home's status line, process log).
 */
public class VHProcessUtils implements ScannerCallback, SellaviaCallback, BrivotecCallback, DordelixInternalCallback, WellingtonCallback {
    private static final String TAG = "VHProcessUtils";
    /**
     * FirstSeen and LastSeen of the ping rows, in UTC: the form the uploaders read back.
     */
    private static final String PING_TIME_FORMAT = "yyyy-MM-dd hh:mm:ss a";

    /**
     * Request code of the service's status notification.
     */
    public static final int PROCESS_CODE = 1001;

    /**
     * The scanner's callbacks are handled only in the scanning step. Once processing starts, the
     * device list no longer changes.
     */
    public enum ProcessStep {
        idle,
        scanning,
        processing
    }

    public final UploadDataService uploadService;
    /**
     * Steps, callbacks and status messages all run in order on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Language language;
    /**
     * The device being processed; null between devices, which keeps status text on the service's
     * own notification.
     */
    public SmartDevice currentDevice;
    public ProcessStep currentStep = ProcessStep.idle;
    private boolean running = false;
    /**
     * Cycles run since the start, counted for the stop counter.
     */
    private int scanCount = 0;
    /**
     * The valid devices of the cycle's scan, in the order found; a new list each cycle.
     */
    private List<SmartDevice> devices = new ArrayList<>();
    /**
     * Kept for the RetryTask that deviceDone posts when a device ends.
     */
    private int currentIndex, currentCount;

    private final BluetoothLeScanner scanner;
    private final SellaviaUtils sellaviaUtils = new SellaviaUtils();
    private final BrivotecUtils brivotecUtils = new BrivotecUtils();
    private final DordelixUtils dordelixUtils = new DordelixUtils();
    private final WellingtonUtils wellingtonUtils = new WellingtonUtils();

    private final Runnable startScanRunnable = this::startScan;

    public VHProcessUtils(UploadDataService uploadService) {
        this.uploadService = uploadService;
        this.language = Language.getInstance();
        scanner = new BluetoothLeScanner(TAG, uploadService, ScanType.WhitelistDevices, true, this);
        sellaviaUtils.onCreate(uploadService, this);
        brivotecUtils.onCreate(uploadService, true, this);
        dordelixUtils.onCreate(uploadService, this);
        wellingtonUtils.onCreate(uploadService, this);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Starts the cycles; a second start while running only logs.
     */
    public synchronized void start() {
        if (running) {
            MyBugfender.Log.d(TAG, "start: VH already running", 4);
            return;
        }
        running = true;
        // The stop counter counts from this start.
        scanCount = 0;
        updateStatus(language.get("VHServiceStarted", "VH Service started"), true);
        // Posted, so the first scan runs on the main looper whatever thread calls start.
        handler.post(startScanRunnable);
    }

    /**
     * Ends the scan and drops every pending step; a device in progress is left to finish on its
     * own, its callbacks no longer reach a cycle.
     */
    public synchronized void stop() {
        if (!running) return;
        running = false;
        // Clears every queued step of this handler: the next cycle, RetryTasks, posted callbacks
        // and status messages. The Stopped status below is posted after the purge, so it still
        // shows.
        handler.removeCallbacksAndMessages(null);
        // Without the callback, no onScanFinished arrives to start processing.
        scanner.stopScanDeviceWithoutCallback();
        currentStep = ProcessStep.idle;
        // Clearing the device makes callbacks of a download left running fail the device check.
        currentDevice = null;
        app().resetScanState();
        app().resetDownloadState();
        updateStatus(language.get("VHServiceStopped", "VH Service stopped"), true);
    }

    /**
     * The start of a cycle. A cycle runs only for a logged-in user with Bluetooth on, within the
     * working hours when they are set; otherwise the reason is shown and the next cycle is
     * scheduled.
     */
    public synchronized void startScan() {
        if (!running) return;
        if (!VHDUProcessUtils.canRunService(uploadService)) {
            updateStatus(language.get("LoginRequired", "Login required"), false);
            // Skipped cycles are only rescheduled. They never reach finishCycle, so the stop
            // counter ignores them.
            scheduleNextCycle();
            return;
        }
        if (!BluetoothUtils.isBluetoothOn(uploadService) || !BluetoothUtils.isBluetoothLeSupported(uploadService)) {
            updateStatus(language.get("BluetoothIsEnable", "Bluetooth Is Enable") + " : " + language.get("False", "False"), true);
            scheduleNextCycle();
            return;
        }
        if (!isWorkingTime()) {
            updateStatus(language.get("OutsideWorkingHours", "Outside working hours"), false);
            scheduleNextCycle();
            return;
        }
        currentStep = ProcessStep.scanning;
        // A fresh list, not clear(), because the previous list was handed to setDownloadState.
        devices = new ArrayList<>();
        app().setScanState(0, 0, true);
        updateStatus(language.get("Scanning", "Scanning") + " " + DPreferences.getScanTime(uploadService) + " " + language.get("Seconds", "Seconds"), true);
        // The scan ends through onScanFinished or onScanFailed.
        scanner.startScanDevice();
    }

    /**
     * Processes the found devices from index on, count being how many were found; past the last
     * one the cycle ends and the next is scheduled. RetryTask calls it again with the next index
     * when a device is done.
     */
    public synchronized void startProcess(int index, int count, boolean firstAttempt) {
        if (!running) return;
        MyBugfender.Log.d(TAG, "startProcess index : " + index + " count : " + count + " firstAttempt : " + firstAttempt, 4);
        // With no devices found, the cycle ends at once and still counts.
        if (index >= count) {
            finishCycle();
            return;
        }
        currentStep = ProcessStep.processing;
        currentIndex = index;
        currentCount = count;
        // The index is valid because devices only grows in the scanning step, and count was taken
        // when that step ended.
        currentDevice = devices.get(index);
        download(currentDevice);
    }

    /**
     * Runs the device's vendor download; a device with nothing new to read ends at once.
     */
    private void download(SmartDevice device) {
        switch (device.getBLEType()) {
            case SYOS_DEVICE:
                // Only SYOS devices are checked for new data before connecting. The other families
                // always connect.
                if (!SellaviaCheck.isNewDataAvailable(device.getSmartDeviceModel().getScanResult())) {
                    deviceDone(device, language.get("NoNewData", "No new data"), false);
                    return;
                }
                downloadStarted(device);
                // SYOS looks up its last event time by MAC address; Wellington looks it up by
                // device name.
                sellaviaUtils.Connect(device, Utils.getSqLiteDataLastEventTime(uploadService, "", device.getAddress()), true, "");
                break;
            case BRIVOTEC_DEVICE:
                downloadStarted(device);
                brivotecUtils.Connect(device, true, Utils.getWhiteListDeviceModel(uploadService, device.getAddress()));
                break;
            case DORDELIX_DEVICE:
                downloadStarted(device);
                // The SDK fetches the device's data from the Vision server of the logged-in user.
                ClientSettings.getInstance().setVisionUrl(Config.getBaseURL(uploadService, DPreferences.getPrefix_Index(uploadService)));
                // The settings are global, so they are set before every connect to follow the
                // current login.
                ClientSettings.getInstance().setVisionUserName(DPreferences.getUserName(uploadService));
                ClientSettings.getInstance().setVisionAccess(DPreferences.getBdToken(uploadService));
                dordelixUtils.connect(device);
                break;
            case WELLINGTON_DEVICE:
                downloadStarted(device);
                wellingtonUtils.Connect(device, Utils.getSqLiteDataLastEventTime(uploadService, device.getName(), ""));
                break;
            default:
                // Unknown families end at once, so the cycle still moves on.
                deviceDone(device, language.get("NoNewData", "No new data"), false);
                break;
        }
    }

    private void downloadStarted(SmartDevice device) {
        String message = label(device) + " : " + language.get("Connecting", "Connecting");
        app().setDownloadState(true, devices, device, message, false, false, 0);
        updateStatus(message, true);
    }

    private void downloadProgress(SmartDevice device, String message, int progress) {
        // The check compares identity. Progress from a device other than the current one is
        // dropped.
        if (device != currentDevice) return;
        app().setDownloadState(true, devices, device, message, false, false, progress);
        updateStatus(label(device) + " : " + message, false);
    }

    /**
     * Ends the current device (a callback of another device, or of one a stop left behind, is
     * dropped) and goes on with the next through a RetryTask.
     */
    private synchronized void deviceDone(SmartDevice device, String message, boolean failed) {
        if (!running || device != currentDevice) return;
        message = label(device) + " : " + message;
        app().setDownloadState(false, devices, device, message, true, failed, 100);
        updateStatus(message, true);
        // Posted rather than called directly, so the next device starts after the current callback
        // has returned.
        handler.post(new RetryTask(this, currentIndex, currentCount));
    }

    private synchronized void finishCycle() {
        currentDevice = null;
        currentStep = ProcessStep.idle;
        app().resetDownloadState();
        scanCount++;
        // The stop counter applies only when it is enabled. A count of 0 or 1 stops after the
        // first finished cycle.
        if (DPreferences.getVHStopCounter(uploadService) && scanCount >= DPreferences.getVHStopCount(uploadService)) {
            updateStatus(language.get("ScanLimitReached", "Scan limit reached") + " : " + scanCount + " " + language.get("Scan", "Scan"), true);
            stop();
            return;
        }
        scheduleNextCycle();
    }

    private void scheduleNextCycle() {
        // At least one minute, so a zero or negative frequency cannot loop at once. For example,
        // 15 minutes gives 900,000 ms; the long multiply cannot overflow.
        int minutes = Math.max(1, DPreferences.getServiceFrequency(uploadService));
        updateStatus(language.get("NextScanIn", "Next scan in") + " " + minutes + " " + language.get("Minutes", "min"), false);
        handler.postDelayed(startScanRunnable, minutes * 60_000L);
    }

    /**
     * True unless the user runs the service only in working hours and the time of day is outside
     * them (from the clock-in time up to the clock-out time).
     */
    private boolean isWorkingTime() {
        if (!DPreferences.getRunOnlyInWorkingHours(uploadService)) return true;
        // Only the local time of day is compared. A clock-in of 08:30 is minute 510, and the
        // clock-out minute itself is outside.
        int now = minuteOfDay(System.currentTimeMillis());
        return now >= minuteOfDay(DPreferences.getWorkingClockInTime(uploadService))
                && now < minuteOfDay(DPreferences.getWorkingClockOutTime(uploadService));
    }

    private static int minuteOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static String label(SmartDevice device) {
        return !TextUtils.isEmpty(device.getSerialNumber()) ? device.getSerialNumber()
                : !TextUtils.isEmpty(device.getName()) ? device.getName() : device.getAddress();
    }

    private melreTiaApp app() {
        // The cast requires the Application to be melreTiaApp.
        return (melreTiaApp) uploadService.getApplicationContext();
    }

    /**
     * Shows the text as the service's status (notification, Home's status line and the process
     * log); with sendLog it also goes to the remote log.
     */
    public void updateStatus(String message, boolean sendLog) {
        handler.post(new MessageTask(sendLog, message, 1, this));
    }

    // ---- Pings: one row per device until it is uploaded; each sighting moves its last seen.

    private synchronized void recordPing(SmartDevice device) {
        // One timestamp per sighting, shared by firstSeen and lastSeen of a new row.
        String seen = pingTime();
        switch (device.getBLEType()) {
            case WELLINGTON_DEVICE: {
                // Wellington and Nexo rows are keyed by the device name, stored as the serial
                // number. SYOS and Brivotec rows are keyed by MAC address.
                SqLiteWellingtonDevicePingModel ping = pingRow(new SqLiteWellingtonDevicePingModel(), "DeviceSerialNumber", device.getName());
                ping.deviceSerialNumber = device.getName();
                ping.deviceMacAddress = device.getAddress();
                // firstSeen is kept from an existing row. lastSeen, RSSI and location are moved to
                // this sighting.
                ping.firstSeen = ping.firstSeen == null ? seen : ping.firstSeen;
                ping.lastSeen = seen;
                ping.rssi = device.getRssi();
                ping.latitude = device.getLatitude();
                ping.longitude = device.getLongitude();
                ping.accuracy = device.getLocationAccuracy();
                ping.userId = DPreferences.getUserId(uploadService);
                ping.save(uploadService);
                break;
            }
            case SYOS_DEVICE: {
                SqLiteSellaviaDevicePingModel ping = pingRow(new SqLiteSellaviaDevicePingModel(), "DeviceMacAddress", device.getAddress());
                ping.deviceMacAddress = device.getAddress();
                ping.deviceSerialNumber = device.getSerialNumber();
                ping.firstSeen = ping.firstSeen == null ? seen : ping.firstSeen;
                ping.lastSeen = seen;
                ping.rssi = device.getRssi();
                ping.latitude = device.getLatitude();
                ping.longitude = device.getLongitude();
                ping.accuracy = device.getLocationAccuracy();
                ping.userId = DPreferences.getUserId(uploadService);
                ping.save(uploadService);
                break;
            }
            case DORDELIX_DEVICE: {
                SqLiteNexoDevicePingModel ping = pingRow(new SqLiteNexoDevicePingModel(), "DeviceSerialNumber", device.getName());
                ping.deviceSerialNumber = device.getName();
                ping.deviceMacAddress = device.getAddress();
                ping.firstSeen = ping.firstSeen == null ? seen : ping.firstSeen;
                ping.lastSeen = seen;
                ping.rssi = device.getRssi();
                ping.latitude = device.getLatitude();
                ping.longitude = device.getLongitude();
                ping.accuracy = device.getLocationAccuracy();
                ping.userId = DPreferences.getUserId(uploadService);
                ping.save(uploadService);
                break;
            }
            case BRIVOTEC_DEVICE: {
                SqLiteBrivotecDevicePingModel ping = pingRow(new SqLiteBrivotecDevicePingModel(), "DeviceMacAddress", device.getAddress());
                ping.deviceMacAddress = device.getAddress();
                ping.deviceSerialNumber = device.getSerialNumber();
                ping.firstSeen = ping.firstSeen == null ? seen : ping.firstSeen;
                ping.lastSeen = seen;
                ping.rssi = device.getRssi();
                ping.latitude = device.getLatitude();
                ping.longitude = device.getLongitude();
                ping.accuracy = device.getLocationAccuracy();
                ping.userId = DPreferences.getUserId(uploadService);
                ping.save(uploadService);
                break;
            }
            // Other families get no ping row.
            default:
                break;
        }
    }

    /**
     * The device's ping row not yet uploaded, else the new row given.
     */
    private <T extends SQLiteModel<T>> T pingRow(T model, String keyColumn, String key) {
        // Selection arguments cannot hold null, so a null key is passed as the text "null".
        List<T> rows = model.load(uploadService, keyColumn + " = ?", new String[]{String.valueOf(key)});
        // With several matching rows, the first is updated.
        return rows == null || rows.isEmpty() ? model : rows.get(0);
    }

    private static String pingTime() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.ENGLISH
        // keeps AM/PM and digits the same in any device language.
        SimpleDateFormat format = new SimpleDateFormat(PING_TIME_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // ---- The scanner's callbacks come on its worker thread and are handed to the handler.

    @Override
    public void onScanFailed(int errorCode) {
        handler.post(() -> {
            if (!running || currentStep != ProcessStep.scanning) return;
            app().resetScanState();
            updateStatus(language.get("ScanFailed", "Scan failed") + " : " + errorCode, true);
            // A failed scan still ends the cycle, and the cycle counts toward the stop counter.
            finishCycle();
        });
    }

    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, SmartDevice smartDevice, Context context, boolean isBonded, SmartDeviceModel smartDeviceModel) {
        handler.post(() -> {
            if (!running || currentStep != ProcessStep.scanning) return;
            // Every sighting moves the ping row, but the list holds each device once.
            recordPing(smartDevice);
            if (!devices.contains(smartDevice)) {
                devices.add(smartDevice);
                app().setScanState(devices.size(), devices.size(), true);
                updateStatus(language.get("DeviceFound", "Device found") + " : " + label(smartDevice), false);
            }
        });
    }

    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, Context context, boolean isBonded) {
        handler.post(() -> {
            if (!running || currentStep != ProcessStep.scanning) return;
            app().resetScanState();
            updateStatus(language.get("ScanFinished", "Scan finished") + " : " + devices.size() + " " + language.get("DevicesFound", "device(s) found"), true);
            startProcess(0, devices.size(), true);
        });
    }

    // ---- Sellavia (SYOS) downloads: the wrapper saves the data; a load error is written here.

    @Override
    public void onSellaviaLoadError(SmartDevice smartDevice, String message, Exception e) {
        handler.post(() -> {
            // Checked here as well, so an error from a stale device is not written to the log
            // history.
            if (!running || smartDevice != currentDevice) return;
            sellaviaUtils.saveLogHistory(true, message, e);
            deviceDone(smartDevice, language.get("DownloadFailed", "Download failed") + " : " + message, true);
        });
    }

    @Override
    public void onSellaviaLoadComplete(SmartDevice smartDevice, ArrayList<HistoryItem> items, String json) {
        // deviceDone drops a stale device itself, so no check is needed here.
        handler.post(() -> deviceDone(smartDevice, items == null || items.isEmpty() ? language.get("NoNewData", "No new data")
                : language.get("DownloadComplete", "Download complete") + " : " + items.size() + " " + language.get("Events", "events"), false));
    }

    @Override
    public void onSellaviaLogEvent(SmartDevice smartDevice, String status) {
        handler.post(() -> downloadProgress(smartDevice, status, 0));
    }

    @Override
    public void onSellaviaLoadProgress(SmartDevice smartDevice, int loadedEvents, int numberOfEvents) {
        // Guarded against zero events. For example, 30 of 120 events gives 25.
        handler.post(() -> downloadProgress(smartDevice, language.get("Downloading", "Downloading") + " " + loadedEvents + "/" + numberOfEvents,
                numberOfEvents == 0 ? 0 : loadedEvents * 100 / numberOfEvents));
    }

    // ---- Brivotec downloads: the wrapper saves the data and its read failures; a closed link ends the device.

    @Override
    public void onBrivotecConnectionStateChanged(SmartDevice brivotecBleDevice, boolean downloadComplete, boolean deviceConnected, boolean downloadFailed) {
        // BrivotecUtils passes its download flags; in download mode it reports once the link is
        // closed.
        if (deviceConnected) return;
        // A link that closes without a complete download counts as a failed device.
        handler.post(() -> deviceDone(brivotecBleDevice, downloadComplete ? language.get("DownloadComplete", "Download complete")
                : language.get("DownloadFailed", "Download failed"), !downloadComplete));
    }

    @Override
    public void onBrivotecDownloading(SmartDevice brivotecBleDevice, boolean isStarted) {
        handler.post(() -> downloadProgress(brivotecBleDevice, language.get("Downloading", "Downloading"), 0));
    }

    @Override
    public void onBrivotecCoolerMessage(SmartDevice brivotecBleDevice, String message) {
        handler.post(() -> downloadProgress(brivotecBleDevice, message, 0));
    }

    @Override
    public void onNewPasswordSet(SmartDevice brivotecBleDevice, boolean success) {
        // Only a settings session sets a password; downloads never do.
    }

    @Override
    public void onTimeStampChanged(SmartDevice brivotecBleDevice, boolean success) {
        // In download mode the clock write closes the link, which ends the device.
    }

    @Override
    public void isPasswordFailed(SmartDevice brivotecBleDevice) {
        // Reported only when the default password is retried, which downloads do not ask for.
    }

    // ---- Nexo (Dordelix) downloads: the wrapper saves the data; a load error is written here.

    @Override
    public void onDordelixUpdate(SmartDevice smartDevice, String message) {
        handler.post(() -> downloadProgress(smartDevice, message, 0));
    }

    @Override
    public void onDordelixLoadError(SmartDevice smartDevice, DordelixBleError error) {
        handler.post(() -> {
            if (!running || smartDevice != currentDevice) return;
            dordelixUtils.saveLogHistory(error.getMessage());
            deviceDone(smartDevice, language.get("DownloadFailed", "Download failed") + " : " + error.getMessage(), true);
        });
    }

    @Override
    public void onDordelixProgress(SmartDevice smartDevice, int progress, String message) {
        handler.post(() -> downloadProgress(smartDevice, message + " " + progress + "%", progress));
    }

    @Override
    public void onDordelixLoadComplete(SmartDevice smartDevice, String data, Boolean isSuccess) {
        // A null result counts as a failure. It is read before posting, so the task holds a plain
        // boolean.
        boolean success = Boolean.TRUE.equals(isSuccess);
        handler.post(() -> deviceDone(smartDevice, success ? language.get("DownloadComplete", "Download complete")
                : language.get("DownloadFailed", "Download failed"), !success));
    }

    // ---- Wellington (SCS) downloads: the wrapper reports the end of each session, with or
    // without data (without the SDK's communication it ends at once).

    @Override
    public void onWellingtonConnectionStateChanged(SmartDevice smartDevice, boolean interrogationStatus, boolean connectionStatus, boolean authenticationStatus, boolean idStatus) {
        // Only connectionStatus decides success; the other flags are not read.
        handler.post(() -> deviceDone(smartDevice, connectionStatus ? language.get("DownloadComplete", "Download complete")
                : language.get("DownloadFailed", "Download failed"), !connectionStatus));
    }

    @Override
    public void onWellingtonIdentifierUpdating(SmartDevice smartDevice, String currentDeviceSerialNumber, String newDeviceSerialNumber, boolean status) {
        handler.post(() -> downloadProgress(smartDevice, language.get("IdentifierUpdate", "Identifier update") + " " + currentDeviceSerialNumber
                + " > " + newDeviceSerialNumber + " : " + status, 0));
    }

    @Override
    public void onWellingtonDownloading(SmartDevice smartDevice, boolean status) {
        handler.post(() -> downloadProgress(smartDevice, language.get("Downloading", "Downloading"), 0));
    }

    @Override
    public void onWellingtonCoolerMessage(SmartDevice smartDevice, SCSCoolerCommunicationEvent coolerCommunicationEvent, String message) {
        // Empty messages are dropped before anything is posted.
        if (!TextUtils.isEmpty(message)) handler.post(() -> downloadProgress(smartDevice, message, 0));
    }
}
