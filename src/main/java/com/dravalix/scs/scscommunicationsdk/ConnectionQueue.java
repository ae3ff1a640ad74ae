/*
 * Runs queued connection requests one at a time: processNext takes the next RequestCallbackPair,
 * records its hash code as activeId, arms a 60-second timeout on a main-looper Handler and calls
 * connect on the pair's request. An attempt ends when notifyConnectionAttemptComplete gets the
 * matching id, when the timeout fires, or when connect throws SCSException; each path clears
 * connecting and calls processNext again.
 */
package com.dravalix.scs.scscommunicationsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;

import timber.log.Timber;

public final class ConnectionQueue {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue<>();
    public volatile boolean connecting;
    /**
     * -1 until a request starts; the same value goes into the request's connectionId, and a
     * completion notice with any other id is ignored.
     */
    public int activeId = -1;

    // Starts the next queued connection attempt unless one is already running.
    public final void processNext() {
        if (!connecting) {
            RequestCallbackPair request = (RequestCallbackPair) pendingQueue.poll();
            if (request != null) {
                this.activeId = request.hashCode();
                connecting = true;
                // After 60000 ms the slot frees even without a completion notice; nothing here
                // cancels the stalled request.
                handler.postDelayed(() -> {
                    connecting = false;
                    processNext();
                }, 60000L);
                try {
                    if (false) {
                        throw (SCSException) null;
                    }
                    int id = this.activeId;
                    request.request.cancelled = false;
                    request.request.connectionId = id;
                    request.request.connect(request.request.getBluetoothDevice());
                    return;
                } catch (SCSException e) {
                    Timber.d("Connection attempt complete");
                    handler.removeCallbacksAndMessages(null);
                    connecting = false;
                    processNext();
                    return;
                }
            }
        }
    }

    /**
     * A connection attempt ended: when it is the one this queue is waiting for, its timeout is
     * dropped and the next queued attempt starts.
     */
    public final void notifyConnectionAttemptComplete(int id) {
        if (id == activeId) {
            Timber.d("Connection attempt complete");
            handler.removeCallbacksAndMessages(null);
            connecting = false;
            processNext();
        }
    }
}
