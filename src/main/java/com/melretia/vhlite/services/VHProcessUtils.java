package com.melretia.vhlite.services;

import android.os.Handler;
import android.os.Looper;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.MessageTask;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.localization.Language;

/**
 * The scan and download engine of UploadDataService. Started by the "vhlite.VH.Start.Action" and
 * stopped by "vhlite.VH.Stop.Action", it runs cycles on a main-looper Handler: each cycle is
 * started by {@link #startScan}, goes through the devices it found one by one
 * ({@link #startProcess}) and is followed, service-frequency minutes later, by the next one.
 * Status text goes out through MessageTask (notification, Home's status line, process log).
 */
public class VHProcessUtils {
    private static final String TAG = "VHProcessUtils";

    /**
     * Request code of the service's status notification.
     */
    public static final int PROCESS_CODE = 1001;

    public enum ProcessStep {
        idle,
        scanning,
        processing
    }

    public final UploadDataService uploadService;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Language language;
    /**
     * The device being processed; null between devices, which keeps status text on the service's
     * own notification.
     */
    public SmartDevice currentDevice;
    public ProcessStep currentStep = ProcessStep.idle;
    private boolean running = false;

    private final Runnable startScanRunnable = this::startScan;

    public VHProcessUtils(UploadDataService uploadService) {
        this.uploadService = uploadService;
        this.language = Language.getInstance();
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
        updateStatus(language.get("VHServiceStarted", "VH Service started"), true);
        handler.post(startScanRunnable);
    }

    /**
     * Drops every pending step; a device in progress is left to finish on its own.
     */
    public synchronized void stop() {
        if (!running) return;
        running = false;
        handler.removeCallbacksAndMessages(null);
        currentStep = ProcessStep.idle;
        currentDevice = null;
        updateStatus(language.get("VHServiceStopped", "VH Service stopped"), true);
    }

    /**
     * The start of a cycle. A cycle runs only for a logged-in user with Bluetooth on; otherwise the
     * reason is shown and the next cycle is scheduled.
     */
    public synchronized void startScan() {
        if (!running) return;
        if (!VHDUProcessUtils.canRunService(uploadService)) {
            updateStatus(language.get("LoginRequired", "Login required"), false);
            scheduleNextCycle();
            return;
        }
        if (!BluetoothUtils.isBluetoothOn(uploadService) || !BluetoothUtils.isBluetoothLeSupported(uploadService)) {
            updateStatus(language.get("BluetoothIsEnable", "Bluetooth Is Enable") + " : " + language.get("False", "False"), true);
            scheduleNextCycle();
            return;
        }
        currentStep = ProcessStep.scanning;
        startProcess(0, 0, true);
    }

    /**
     * Processes the found devices from index on, count being how many were found; past the last
     * one the cycle ends and the next is scheduled. RetryTask calls it again with the next index
     * when a device gives up.
     */
    public synchronized void startProcess(int index, int count, boolean firstAttempt) {
        if (!running) return;
        MyBugfender.Log.d(TAG, "startProcess index : " + index + " count : " + count + " firstAttempt : " + firstAttempt, 4);
        if (index >= count) {
            currentDevice = null;
            currentStep = ProcessStep.idle;
            scheduleNextCycle();
            return;
        }
        currentStep = ProcessStep.processing;
    }

    private void scheduleNextCycle() {
        int minutes = Math.max(1, DPreferences.getServiceFrequency(uploadService));
        updateStatus(language.get("NextScanIn", "Next scan in") + " " + minutes + " " + language.get("Minutes", "min"), false);
        handler.postDelayed(startScanRunnable, minutes * 60_000L);
    }

    /**
     * Shows the text as the service's status (notification, Home's status line and the process
     * log); with sendLog it also goes to the remote log.
     */
    public void updateStatus(String message, boolean sendLog) {
        handler.post(new MessageTask(sendLog, message, 1, this));
    }
}
