/*
 * Before a history download, checks each other app in a fixed list. It skips the current package
 * and apps that are not installed, and it either rejects or skips apps below a minimum version.
 * For each remaining app it binds to that app's service and asks by message whether it is already
 * downloading the same beacon. The calling thread blocks on a shared lock until a reply, a send
 * failure or a 5000 ms timeout wakes it, and any exception recorded on the way is thrown to the
 * caller.
 */
package com.jalbevel.blesdk.beaconhistory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.jalbevel.blesdk.utils.SyosDescriptor;

import java.util.HashMap;
import java.util.Map;

public class ConcurrentResolver {
    /**
     * Per-app rule: minVersion is the lowest accepted versionCode, and ignoreTooOld decides
     * whether an older install is skipped instead of rejected.
     */
    public static class Holder {
        boolean ignoreTooOld;
        int minVersion;

        public Holder(int v, boolean ignore) {
            ignoreTooOld = ignore;
            minVersion = v;
        }
    }

    /**
     * Keyed by package name; HashMap iteration order is unspecified, so the order in which apps
     * are queried is not fixed.
     */
    private static HashMap<String, Holder> appsToCheck = new HashMap<String, Holder>() {{
        put("com.pushok.besashi", new Holder(60, false));
        put("com.zaldaro.besashi",  new Holder(60, false));
        put("com.pushok.clientesyos", new Holder(8, true));
    }};

    private static final int MSG_CHECK_HISTORY_CONNECTION = 1;

    /**
     * The checking thread waits on this monitor and each outcome path (matched reply, send
     * failure, timeout) notifies it; getLock exposes it to other classes.
     */
    private static final Object lock = new Object();
    public static Object getLock() {return lock;}

    public static void checkDownloadPossible(Context ctx, String mac, SyosDescriptor descriptor) throws Exception {
        PackageManager pm = ctx.getPackageManager();
        for(Map.Entry<String, Holder> app : appsToCheck.entrySet()) {
            if(app.getKey().equals(ctx.getPackageName())) continue;

            try {
                // For example, minVersion 60 with an installed versionCode of 55 throws the
                // too-old error, while minVersion 8 with ignoreTooOld and versionCode 5 skips that
                // app without querying it.
                if(pm.getPackageInfo(app.getKey(), 0).versionCode < app.getValue().minVersion) {
                    if(app.getValue().ignoreTooOld) continue;
                    throw new Exception(app.getKey()+" is too old. Please install new version.");
                }

                // Ask the other app's service whether it is already downloading; wait for its answer or a timeout
                synchronized (lock) {
                    // One-element arrays let the inner callbacks set the outcome that the waiting
                    // thread reads after wait returns.
                    final Exception[] result = new Exception[]{null};
                    final Context context = ctx;
                    // The task is started while this thread still holds lock, so no callback can
                    // notify before wait releases it, and a wake-up cannot be lost.
                    new AsyncTask<Void, Void, Exception>() {
                        // Posted to the main looper for 5000 ms and cancelled only by a matched
                        // reply, so an unreachable or silent service fails the check.
                        private void onTimeout(Exception[] result, boolean[] isBound, Context ctx, ServiceConnection conn) {
                            result[0] = new Exception("Service connect timeout");
                            if (isBound[0]) {
                                ctx.unbindService(conn);
                                isBound[0] = false;
                            }

                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public Exception doInBackground(Void... objects) {
                            // Shared with the reply handler so that a matching reply can cancel
                            // the pending timeout.
                            final Handler timeout = new Handler(Looper.getMainLooper());
                            // Cleared by every path that unbinds and by disconnection; the reply
                            // handler ignores messages once it is false.
                            final boolean[] isBound = {false};
                            final ServiceConnection conn = new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                    isBound[0] = true;
                                    Messenger connection = new Messenger(iBinder);
                                    Bundle data = new Bundle();
                                    data.putString("mac", mac);
                                    // beaconID joins the MAC with the descriptor's namespace and
                                    // instance ids, and a reply must echo it to count.
                                    data.putString("beaconID", mac + descriptor.getNamespaceId() + descriptor.getInstanceId());
                                    Message message = Message.obtain(null, MSG_CHECK_HISTORY_CONNECTION);
                                    message.setData(data);
                                    ServiceConnection conn = this;

                                    // A Handler built without arguments uses the looper of the
                                    // creating thread, here the one delivering service callbacks,
                                    // so replies are handled there.
                                    message.replyTo = new Messenger(new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (!isBound[0]) return;
                                            if (msg.what == MSG_CHECK_HISTORY_CONNECTION) {
                                                Bundle reply = msg.getData();
                                                // Replies for another beacon, or replies without a
                                                // result key, are ignored and leave the timeout
                                                // pending.
                                                if (!data.getString("beaconID").equals(reply.getString("beaconID")) ||
                                                        !reply.containsKey("result")) return;
                                                timeout.removeCallbacksAndMessages(null);
                                                // A result of 0 means the other app is busy; any
                                                // other value leaves result[0] null, so this app
                                                // passes.
                                                if (reply.getInt("result") == 0) {
                                                    result[0] = new Exception("Another app already downloading history");
                                                }
                                                ctx.unbindService(conn);
                                                isBound[0] = false;
                                                synchronized (lock) {
                                                    lock.notifyAll();
                                                }
                                            }
                                        }
                                    });
                                    try {
                                        connection.send(message);
                                    } catch (Exception e) {
                                        // When the send fails, the service is unbound and the
                                        // waiter is woken with that exception as the result.
                                        e.printStackTrace();
                                        result[0] = e;
                                        ctx.unbindService(this);
                                        isBound[0] = false;
                                        synchronized (lock) {
                                            lock.notifyAll();
                                        }
                                    }
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName componentName) {
                                    isBound[0] = false;
                                }
                            };

                            // The timeout is armed before binding, so a bind that never connects
                            // still wakes the waiter.
                            timeout.postDelayed(() -> onTimeout(result, isBound, context, conn), 5000);

                            // Explicit intent to a fixed class in the other app's package;
                            // BIND_AUTO_CREATE starts the service if it is not running.
                            ctx.bindService(
                                    new Intent("com.sellavia.beacon.concurrent.check").setClassName(app.getKey(), "com.sellavia.beacon.ConcurrentService"), conn, Context.BIND_AUTO_CREATE
                            );

                            return null;
                        }
                    }.execute();
                    // Releases lock so the callbacks can enter their synchronized blocks, and
                    // resumes after the first notifyAll on it.
                    lock.wait();
                    // A non-null result aborts the whole check, so the apps after it in the map
                    // are not queried.
                    if(result[0] != null) throw result[0];
                }
            } catch (PackageManager.NameNotFoundException e) {
                // App not installed, nothing to check
            }
        }
    }
}
