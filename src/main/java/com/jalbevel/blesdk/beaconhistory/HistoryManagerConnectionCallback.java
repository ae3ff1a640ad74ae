/*
 * Bridges one BeaconConnectionTask to the shared currentLoads holder for its address. The task
 * reports its connection start, pulls queued DownloadTasks one at a time, and reports success,
 * failure and log lines. Success and failure both run a forced update check first, then end the
 * load and notify its own and the global callbacks on the main thread. Every method expects the
 * holder for mac to exist when it reads it.
 */
package com.jalbevel.blesdk.beaconhistory;

import android.bluetooth.le.ScanRecord;

import java.util.ArrayList;

class HistoryManagerConnectionCallback implements BeaconConnectionTask.Callback {
    final ScanRecord scanRecord;
    final String mac;
    public HistoryManagerConnectionCallback(String macAddress, ScanRecord scanRecord) {
        this.mac = macAddress;
        this.scanRecord = scanRecord;
    }

    @Override
    public void onConnectionStarted() {
        synchronized (HistoryManager.getCurrentLoads()) {
            HistoryManager.DownloadTaskHolder hldr = HistoryManager.getCurrentLoads().get(mac);
            // Read by HistoryManagerLogCallback as the ConnectionStartTimestamp in its JSON.
            hldr.connectionStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public DownloadTask getNextTask() {
        synchronized (HistoryManager.getCurrentLoads()) {
            HistoryManager.DownloadTaskHolder hldr = HistoryManager.getCurrentLoads().get(mac);
            // Returns null once every queued task has been handed out, and no more work will be
            // asked for, so later requests must not join this load.
            if (hldr.currentTask >= hldr.tasks.size()) {
                hldr.isLoadComplete = true;
                return null;
            }
            // Keys are copied in insertion order on each call, so tasks queued by downloadLogs
            // during the connection are still reached; e.g. with one log task, the first call
            // returns it and the second returns null.
            Object[] keys = hldr.tasks.keySet().toArray(new String[0]);
            DownloadTask task = hldr.tasks.get(keys[hldr.currentTask]);
            hldr.currentTask++;
            return task;
        }
    }

    @Override
    public void onDownloadComplete() {

        // If the check starts an update, this callback runs only when the update ends, so load
        // completion is reported after it; otherwise it runs right away.
        HistoryManager.checkUpdateAsync(scanRecord, mac, new HistoryManager.FwUpdaterCallback() {
            @Override
            public void onComplete(boolean upgradeStarted) {
                ArrayList<HistoryManager.Callback> udCallbacks;
                synchronized (HistoryManager.getCurrentLoads()) {
                    HistoryManager.getCurrentLoads().get(mac).isLoadComplete = true;
                    udCallbacks = HistoryManager.getCurrentLoads().get(mac).callbacks;
                    // The holder is removed under the lock and its callback list kept for the
                    // dispatch below.
                    HistoryManager.getCurrentLoads().remove(mac);
                }
                HistoryManager.getMainHandler().post(() -> {
                    if (udCallbacks != null) {
                        for (HistoryManager.Callback ci : udCallbacks) {
                            ci.onLoadComplete(mac);
                        }
                    }

                    synchronized (HistoryManager.getCallbacks()) {
                        for (HistoryManager.Callback ci : HistoryManager.getCallbacks()) {
                            ci.onLoadComplete(mac);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDownloadError(Exception error) {
        // Same ordering as onDownloadComplete, with the original error reported instead of
        // completion.
        HistoryManager.checkUpdateAsync(scanRecord, mac, new HistoryManagerConnectionErrorCallback(this, error));
    }

    @Override
    public void onLogMessage(String msg) {
        ArrayList<HistoryManager.Callback> udCallbacks;
        synchronized (HistoryManager.getCurrentLoads()) {
            udCallbacks = HistoryManager.getCurrentLoads().get(mac).callbacks;
        }

        // Callbacks are read under the lock but called on the main thread.
        HistoryManager.getMainHandler().post(() -> dispatchLogEvent(udCallbacks, mac, msg));
    }

    private static void dispatchLogEvent(ArrayList<HistoryManager.Callback> udCallbacks, String macAddress, String msg) {
        if (udCallbacks != null) {
            for (HistoryManager.Callback ci : udCallbacks) {
                ci.onLogEvent(macAddress, msg);
            }
        }

        synchronized (HistoryManager.getCallbacks()) {
            for (HistoryManager.Callback ci : HistoryManager.getCallbacks()) {
                ci.onLogEvent(macAddress, msg);
            }
        }
    }
}
