/*
 * Runnable that holds a callback, a message and an exception and, when run, passes them to one of
 * three static HistoryManager notify methods chosen by mode: 0 for history errors, 1 for
 * download-data errors.
 */
package com.jalbevel.blesdk.beaconhistory;

public final class CallbackNotifier implements Runnable {
    public final int mode;
    public final HistoryManager.Callback callback;
    public final String message;
    public final Exception error;

    public CallbackNotifier(HistoryManager.Callback callback, String message, Exception error, int id) {
        this.mode = id;
        this.callback = callback;
        this.message = message;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                HistoryManager.notifyHistoryError(this.callback, this.message, this.error);
                return;
            case 1:
                HistoryManager.notifyDownloadDataError(this.callback, this.message, this.error);
                return;
            // Every mode other than 0 or 1 lands here, so an unexpected id still reports a load
            // error instead of being dropped.
            default:
                HistoryManager.notifyLoadError(this.callback, this.message, this.error);
                return;
        }
    }
}
