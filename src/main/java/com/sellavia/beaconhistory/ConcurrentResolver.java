/*
 * Asks other installed apps from a fixed package list whether they are already talking to a given
 * beacon, and throws if one is or if no answer arrives. For each listed package other than the
 * caller's own, it skips apps that are not installed and checks the version code. It then binds to
 * that app's service, sends a message naming the beacon, and blocks the calling thread on a shared
 * lock. The thread wakes on a reply, a send failure or a five second timeout. Packages are checked
 * one at a time, and the first exception stops the loop.
 */
package com.sellavia.beaconhistory;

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

import com.zaldaro.utils.SyosDescriptor;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class ConcurrentResolver {

    /**
     * Maps a package name to a Holder. minVersion is compared with the installed versionCode, and
     * ignoreTooOld decides whether a lower version skips the package or aborts with an error.
     */
    private static HashMap<String, Holder> appsToCheck = new HashMap<String, Holder>() {{
        put("com.pushok.besashi", new Holder(60, false));
        put("com.zaldaro.besashi", new Holder(60, false));
        put("com.pushok.clientesyos", new Holder(8, true));
    }};

    private static final int MSG_CHECK_HISTORY_CONNECTION = 1;

    private static class Holder {
        Holder(int v, boolean i) {
            ignoreTooOld = i;
            minVersion = v;
        }
        boolean ignoreTooOld;
        int minVersion;
    }

    /**
     * Held by the checking thread while it waits. wait() releases it, so the reply, send-failure
     * and timeout paths can take it to call notifyAll, which Java only allows while holding the
     * monitor.
     */
    private static final Object lock = new Object();

    /**
     * SneakyThrows lets the checked exceptions below, including the one rethrown from result,
     * leave the method without a throws clause. The timeout is posted to the main looper and
     * binding callbacks arrive there too. While the caller blocks in wait(), those must run on
     * another thread, so this method has to be called off the main thread.
     */
    @SneakyThrows
    public static void checkDownloadPossible(Context ctx, String mac, SyosDescriptor descriptor) {
        PackageManager pm = ctx.getPackageManager();
        for(Map.Entry<String, Holder> app : appsToCheck.entrySet()) {
            if(app.getKey().equals(ctx.getPackageName())) {
                continue;
            }
            try {
                // Example: for a package with minVersion 60, an installed versionCode of 59 throws
                // "is too old". If ignoreTooOld is set instead, the package is skipped without
                // being asked.
                if(pm.getPackageInfo(app.getKey(), 0).versionCode < app.getValue().minVersion) {
                    if(app.getValue().ignoreTooOld) {
                        continue;
                    }
                    throw new Exception(app.getKey() + " is too old. Please install new version.");
                }
            } catch (PackageManager.NameNotFoundException nfe) {
                // An app that is not installed cannot be downloading, so it is skipped.
                continue;
            }
            synchronized (lock) {
                // One-element arrays let the anonymous classes below write values that the waiting
                // thread reads afterwards.
                Exception[] result = new Exception[] {null};
                // The bind is issued from an AsyncTask while this thread holds lock. wait() below
                // then releases the lock so the callbacks can notify.
                new AsyncTask<Void, Void, Exception>() {
                    @Override
                    protected Exception doInBackground(Void... x) {
                        // Posted to the main looper, where the reply handler created in
                        // onServiceConnected also runs. A matching reply therefore cancels the
                        // timeout with removeCallbacksAndMessages on the same thread.
                        final Handler timeout = new Handler(Looper.getMainLooper());
                        final boolean[] isBound = {false};
                        ServiceConnection c = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                isBound[0] = true;
                                Messenger msgService = new Messenger(iBinder);
                                Bundle data = new Bundle();
                                data.putString("mac", mac);
                                // The beaconID is the MAC followed directly by the namespace and
                                // instance ids. The reply must echo it, which ties the reply to
                                // this request.
                                data.putString("beaconID", mac + descriptor.getNamespaceId() + descriptor.getInstanceId());
                                Message msg = Message.obtain(null, MSG_CHECK_HISTORY_CONNECTION);
                                msg.setData(data);
                                ServiceConnection conn = this;
                                msg.replyTo = new Messenger(new Handler() {
                                    @Override
                                    public void handleMessage(Message message) {
                                        // Replies that arrive after an unbind, carry another
                                        // message code, name another beacon or lack a result key
                                        // are ignored, and the timeout keeps running.
                                        if(!isBound[0]) {
                                            return;
                                        }
                                        if (message.what != MSG_CHECK_HISTORY_CONNECTION) {
                                            return;
                                        }
                                        Bundle replyData = message.getData();
                                        if(!data.getString("beaconID").equals(replyData.getString("beaconID"))) {
                                            return;
                                        }
                                        if(!replyData.containsKey("result")) {
                                            return;
                                        }
                                        timeout.removeCallbacksAndMessages(null);
                                        // A result of 0 marks the other app as busy with this
                                        // beacon. Any other value leaves result null, so the check
                                        // passes for this package.
                                        if(replyData.getInt("result") == 0) {
                                            result[0] = new Exception("Another app already downloading history");
                                        }
                                        ctx.unbindService(conn);
                                        isBound[0] = false;
                                        synchronized (lock) {
                                            lock.notifyAll();
                                        }
                                    }
                                });
                                try {
                                    msgService.send(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed send becomes the result and wakes the waiting
                                    // thread at once, without waiting for the timeout.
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
                        // After 5000 ms without a matching reply the check fails. The unbind
                        // happens only if the service is bound, which avoids releasing a
                        // connection that was never made or is already released.
                        timeout.postDelayed(() -> {
                            result[0] = new Exception("Service connect timeout");
                            if(isBound[0]) {
                                ctx.unbindService(c);
                                isBound[0] = false;
                            }
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }, 5000);

                        Intent intent = new Intent("com.sellavia.beacon.concurrent.check");
                        intent.setClassName(app.getKey(), "com.sellavia.beacon.ConcurrentService");
                        ctx.bindService(intent, c, Context.BIND_AUTO_CREATE);
                        return null;
                    }
                }.execute();
                // Returns when one of the three paths calls notifyAll. A non-null result is thrown
                // and ends the whole check.
                lock.wait();
                if(result[0] != null) {
                    throw result[0];
                }
            }
        }
    }


}
