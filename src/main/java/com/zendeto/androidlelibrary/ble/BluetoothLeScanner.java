package com.zendeto.androidlelibrary.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.DPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps the platform LE scanner for one caller: each scan runs for the configured scan time
 * (DPreferences ScanTimes, in seconds) in the configured scan mode (Scan_Mode), and each result
 * is parsed by a LeScanParser on the scan's own worker thread, one after another. The finish is
 * reported on that worker too, after every result of the scan.
 */
@SuppressLint("MissingPermission")
public final class BluetoothLeScanner {

    private final String tag;
    private final Context context;
    private final ScanType scanType;
    private final boolean filterEnabled;
    private final ScannerCallback callback;
    /**
     * Main looper: the scan timeout runs there, so the timed stop takes the scanner's lock on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable, so removeCallbacks in stop can cancel exactly the pending timeout.
     */
    private final Runnable scanTimeout = this::stopScanDevice;

    private android.bluetooth.le.BluetoothLeScanner leScanner;
    private BluetoothLeDeviceStore deviceStore;
    private ExecutorService executor;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Same lock as stop, so a result is never queued on an executor that stop is shutting
            // down.
            synchronized (BluetoothLeScanner.this) {
                // No executor means the scan has stopped; late results are dropped.
                if (executor == null) {
                    return;
                }
                // An absent scan record is passed as an empty array, so the parser always gets
                // bytes.
                executor.execute(new LeScanParser(tag, BluetoothLeScanner.this, deviceStore, callback, context, scanType, filterEnabled,
                        result, result.getDevice(), result.getRssi(), result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            MyBugfender.Log.e(tag, "Scan failed : " + errorCode, 3);
            // Stopped before the caller hears of the failure, so a scan the caller starts from
            // onScanFailed is not torn down here.
            stopScanDeviceWithoutCallback();
            callback.onScanFailed(errorCode);
        }
    };

    public BluetoothLeScanner(String tag, Context context, ScanType scanType, boolean filterEnabled, ScannerCallback callback) {
        this.tag = tag;
        this.context = context;
        this.scanType = scanType;
        this.filterEnabled = filterEnabled;
        this.callback = callback;
    }

    /**
     * Starts a scan with an empty device store; a scan already running is stopped first, without
     * its finish. With Bluetooth off or unusable the caller gets onScanFailed and false.
     */
    public synchronized boolean startScanDevice() {
        // Clears the earlier scan's timeout, executor and registration; its unparsed results are
        // dropped and its finish never reported.
        stopScanDeviceWithoutCallback();
        try {
            BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(context, true);
            // No adapter, or Bluetooth off, gives no scanner and leads to the failure path below.
            leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (leScanner != null) {
                // A fresh store per scan, so devices and the log-once addresses start empty.
                deviceStore = new BluetoothLeDeviceStore();
                // One thread: results are parsed in arrival order, and the finish task queued by
                // stop runs after all of them.
                executor = Executors.newSingleThreadExecutor();
                ScanSettings settings = new ScanSettings.Builder().setScanMode(DPreferences.getScanModes(context)).build();
                leScanner.startScan(null, settings, scanCallback);
                // Scan time is in seconds: 10 gives a 10000 ms timeout. The long literal keeps the
                // product in long arithmetic.
                handler.postDelayed(scanTimeout, DPreferences.getScanTime(context) * 1000L);
                return true;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(tag, e);
            // Undoes a partial start, since the executor may already exist when startScan throws.
            stopScanDeviceWithoutCallback();
        }
        // Reached both without a scanner and after an exception.
        callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        return false;
    }

    /**
     * Ends the scan; onScanFinished follows once the results already received are parsed.
     */
    public synchronized void stopScanDevice() {
        stop(true);
    }

    /**
     * Ends the scan and drops the results not yet parsed; nothing more is reported.
     */
    public synchronized void stopScanDeviceWithoutCallback() {
        stop(false);
    }

    private void stop(boolean reportFinish) {
        // Removed first so a pending timeout cannot stop a later scan.
        handler.removeCallbacks(scanTimeout);
        // Nothing running: repeated stops do nothing.
        if (executor == null) {
            return;
        }
        try {
            // A failing stopScan is only logged, so the executor is still shut down.
            leScanner.stopScan(scanCallback);
        } catch (Exception e) {
            MyBugfender.Log.e(tag, e);
        }
        if (reportFinish) {
            // Captured now, because the task runs later, after deviceStore may belong to the next
            // scan.
            BluetoothLeDeviceStore store = deviceStore;
            executor.execute(() -> callback.onScanFinished(this, store, context, filterEnabled));
            // shutdown, not shutdownNow: queued results are still parsed before the finish task.
            executor.shutdown();
        } else {
            // Drops queued results and interrupts the parse in progress.
            executor.shutdownNow();
        }
        // Makes onScanResult ignore late results and later stops return early.
        executor = null;
    }
}
