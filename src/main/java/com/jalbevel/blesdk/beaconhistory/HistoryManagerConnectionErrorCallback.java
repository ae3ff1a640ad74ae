/*
 * Ends a failed load once the post-error firmware check has answered. The holder for the address
 * is removed from currentLoads, and the original error is posted to the main thread, first to that
 * load's callbacks, then to every global callback. The upgradeStarted flag does not change this.
 */
package com.jalbevel.blesdk.beaconhistory;

import java.util.ArrayList;

class HistoryManagerConnectionErrorCallback implements HistoryManager.FwUpdaterCallback {
    final HistoryManagerConnectionCallback connectionCallback;
    final Exception error;
    public HistoryManagerConnectionErrorCallback(HistoryManagerConnectionCallback connectionCallback, Exception exception) {
        this.connectionCallback = connectionCallback;
        this.error = exception;
    }

    @Override
    public void onComplete(boolean upgradeStarted) {
        ArrayList<HistoryManager.Callback> udCallbacks;
        synchronized (HistoryManager.getCurrentLoads()) {
            // Expects the holder to still exist; removing it lets later requests for the address
            // start a new load.
            udCallbacks = HistoryManager.getCurrentLoads().get(this.connectionCallback.mac).callbacks;
            HistoryManager.getCurrentLoads().remove(this.connectionCallback.mac);
        }

        String macAddress = this.connectionCallback.mac;
        Exception exception = this.error;
        HistoryManager.getMainHandler().post(() -> dispatchLoadError(udCallbacks, macAddress, exception));
    }

    private static void dispatchLoadError(ArrayList<HistoryManager.Callback> udCallbacks, String macAddress, Exception exception) {
        if (udCallbacks != null) {
            for (HistoryManager.Callback ci : udCallbacks) {
                ci.onLoadError(macAddress, exception);
            }
        }

        synchronized (HistoryManager.getCallbacks()) {
            for (HistoryManager.Callback ci : HistoryManager.getCallbacks()) {
                ci.onLoadError(macAddress, exception);
            }
        }
    }
}
