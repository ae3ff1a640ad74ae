/*
 * Runnable that holds four untyped arguments and, when run, casts them to what one of two static
 * methods expects: mode 0 binds a service, and any other mode reports a finished download.
 */
package com.jalbevel.blesdk.beaconhistory;

import android.content.Context;
import android.content.ServiceConnection;

import java.util.ArrayList;

import org.json.JSONObject;

public final class DeferredTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DeferredTask(Object obj, Object obj2, Object obj3, Object obj4, int id) {
        this.mode = id;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void run() {
        // The casts only happen here, so arguments passed in the wrong order or type fail with
        // ClassCastException on the thread that runs the task, not when it is built.
        switch (this.mode) {
            case 0:
                ConcurrentResolver$2.bindService((Exception[]) this.first, (boolean[]) this.second, (Context) this.third, (ServiceConnection) this.fourth);
                return;
            default:
                HistoryManager$3.notifyDownloadComplete((JSONObject) this.first, (ArrayList) this.second, (String) this.third, (ArrayList) this.fourth);
                return;
        }
    }
}
