/*
 * Runs a firmware update through BgOtaUpdater on a worker thread. The main and bootloader URIs are
 * opened as input streams, and either one may be null. These are wrapped in an OtaFirmware and
 * passed to the blocking doUpgrade, whose progress values are forwarded to the listener. Progress
 * and state changes are posted to the main thread, and a repeated state is not reported again.
 */
package com.jalbevel.blesdk.utils.firmware;

import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalbevel.blesdk.utils.Logger;

public class FWUpdaterBg extends BaseFWUpdater {
    protected Logger log = Logger.getLogger(this);

    protected ScanRecord scanRecord;
    protected String mac;
    protected Uri fwFile;
    protected Uri blFile;
    protected Context ctx;
    protected BgOtaUpdater updater;

    protected DFUState currentState = DFUState.idle;

    public FWUpdaterBg(ScanRecord scanRecord, String mac, Uri mainFile, Uri bootloaderFile, Context ctx) {
        this.ctx = ctx;
        this.scanRecord = scanRecord;
        this.mac = mac;
        this.blFile = bootloaderFile;
        this.fwFile = mainFile;
        log.v("Initialized for " + mac);
    }

    private void reportStartProgress(int started) {
        updateProgress(started, 0, 0);
    }

    /**
     * Completed is reported only after doUpgrade returns normally. Any exception, including
     * failure to open a URI, becomes the error state with an "FMW: " prefix.
     */
    private void runStartUpdate() {
        try {
            OtaFirmware file = new OtaFirmware(fwFile != null ? ctx.getContentResolver().openInputStream(fwFile) : null,
                    blFile != null ? ctx.getContentResolver().openInputStream(blFile) : null);
            updater = new BgOtaUpdater(scanRecord, mac, ctx, file);
            // Each progress value is reported with speed and average speed set to zero.
            updater.doUpgrade(progress -> reportStartProgress(progress));
            log.v("Update successful complete");
            updateState(DFUState.completed);
        } catch (Exception e) {
            log.noticeError(e);
            updateState(DFUState.error, "FMW: " + e.getMessage());
        }
    }

    void notifyProgress(int progress, float speed, float avgSpeed) {
        if (listener != null)
            listener.onProgressChanged(progress, speed, avgSpeed);
    }

    private void notifyStatus(DFUState status, String info) {
        if (listener != null)
            listener.onStatusChanged(status, info);
    }

    private void updateProgress(int progress, float speed, float avgSpeed) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> notifyProgress(progress, speed, avgSpeed));
    }

    private void updateState(DFUState nextState) {
        updateState(nextState, null);
    }

    private void updateState(DFUState nextState, String info) {
        // A repeat of the current state is dropped, including a second error carrying different
        // info.
        if (nextState == currentState) return;
        currentState = nextState;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> notifyStatus(nextState, info));
    }

    @Override
    public BaseFWUpdater startUpdate() {
        log.v("Starting update");
        updateProgress(0, 0, 0);
        updateState(DFUState.connecting);
        Thread updateThread = new Thread(this::runStartUpdate);
        updateThread.start();
        return this;
    }
}
