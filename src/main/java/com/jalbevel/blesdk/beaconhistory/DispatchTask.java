/*
 * Runnable that keeps a list, a message and a serializable payload and, when run, forwards them to
 * one of three static notify methods picked by mode. Modes 0 and 1 treat the payload as String log
 * text, and any other mode treats it as an Exception.
 */
package com.jalbevel.blesdk.beaconhistory;

import java.io.Serializable;
import java.util.ArrayList;

public final class DispatchTask implements Runnable {
    public final int mode;
    public final ArrayList list;
    public final String message;
    public final Serializable payload;

    public DispatchTask(ArrayList list, String message, Serializable payload, int id) {
        this.mode = id;
        this.list = list;
        this.message = message;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                String text = (String) this.payload;
                HistoryManager$3.notifyLogEvent(this.list, this.message, text);
                return;
            }
            case 1: {
                String text = (String) this.payload;
                HistoryManager$8.notifyLogMessage(this.list, this.message, text);
                return;
            }
            // This branch needs an Exception payload, so a String payload given with an id other
            // than 0 or 1 throws ClassCastException when run.
            default: {
                Exception exception = (Exception) this.payload;
                HistoryManager$8$1.notifyLoadError(this.list, this.message, exception);
                return;
            }
        }
    }
}
