package com.melretia.vhlite.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.R;
import com.melretia.vhlite.ui.SplashActivity;
import com.melretia.vhlite.ui.assetTypeSelection.AssetTypeSelectionActivity;
import com.melretia.vhlite.utils.LiveDataBus;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

/**
 * The app's foreground service ("VHLite Service"), started from the Login screen through
 * CommonUtils. It owns the scan and download engine (VHProcessUtils) and the upload cycle
 * (VHDUProcessUtils), starts and stops them on the local actions the screens send, and posts their
 * notifications.
 */
public class UploadDataService extends Service {
    private static final String TAG = "UploadDataService";
    public static final String VH_START_ACTION = "vhlite.VH.Start.Action";
    public static final String VH_STOP_ACTION = "vhlite.VH.Stop.Action";
    public static final String VH_STOP_START_ACTION = "vhlite.VH.Stop.Start.Action";
    public static final String SERVICE_NOTIFICATION_KEY = "VHLite Service";
    private static final String CHANNEL_ID = "VHLiteService";

    /**
     * Guards the notification ids shared with the association screens.
     */
    public static final Object serviceLock = new Object();

    public VHProcessUtils processUtils;
    public VHDUProcessUtils uploadUtils;

    /**
     * Local broadcasts arrive on the main thread, so these steps never overlap with each other.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyBugfender.Log.d(TAG, "onReceive " + action, 4);
            if (VH_START_ACTION.equals(action)) {
                processUtils.start();
            } else if (VH_STOP_ACTION.equals(action)) {
                processUtils.stop();
            } else if (VH_STOP_START_ACTION.equals(action)) {
                // start() is ignored while the engine runs, so a restart has to stop it first.
                processUtils.stop();
                processUtils.start();
            } else if (VHDUProcessUtils.VH_DATAUPLOAD_START_ACTION.equals(action)) {
                uploadUtils.onCreate();
            } else if (VHDUProcessUtils.VH_DATAUPLOAD_STOP_ACTION.equals(action)) {
                uploadUtils.onDestroy();
            } else if (VHDUProcessUtils.VH_DATAUPLOAD_STOP_START_ACTION.equals(action)) {
                uploadUtils.onDestroy();
                uploadUtils.onCreate();
            } else if (VHDUProcessUtils.VH_DATAUPLOAD_DO_UPLOAD_ACTION.equals(action)) {
                uploadUtils.doUpload();
            }
        }
    };

    /**
     * The id of the notification about a device's history row: Wellington devices by serial
     * number, SYOS beacons by MAC address without colons, others by serial number, else MAC
     * address; 1 when the row has neither.
     */
    public static int deviceNotificationId(SqLiteLogHistory history) {
        // Uses the same lock as the association screens, so they derive the same id for a row.
        synchronized (serviceLock) {
            String serial = history.getSerialNumber();
            // Colons are dropped, so one MAC written with or without them gives the same id.
            String mac = history.getMacAddress() == null ? "" : history.getMacAddress().replace(":", "");
            if (history.getDeviceType() == SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId()) {
                // A Wellington row without a serial number hashes the text "null".
                return String.valueOf(serial).hashCode();
            } else if (history.getDeviceType() == SmartDevice.BLETYPE.SYOS_DEVICE.getId()) {
                return mac.hashCode();
            } else if (!TextUtils.isEmpty(serial)) {
                return serial.hashCode();
            } else if (!TextUtils.isEmpty(mac)) {
                return mac.hashCode();
            }
            return 1;
        }
    }

    /**
     * A ghost cooler posted for association (VH_ASSOCIATION_NOTIFICATION) gets a notification under
     * its device's id; tapping it opens Asset Type Selection with its history row, which cancels
     * it. The intent's data holds the id, so each device's notification keeps its own row.
     */
    private final Observer<SqLiteLogHistory> associationObserver = history -> {
        // The same id is used for the notification and for the intent's data, so a newer post for
        // the device replaces its older notification.
        int id = deviceNotificationId(history);
        Intent open = new Intent(this, AssetTypeSelectionActivity.class)
                .setData(Uri.fromParts("association", String.valueOf(id), null))
                .putExtra("com.melretia.vhlite.associationReqData", history);
        String device = TextUtils.isEmpty(history.getSerialNumber()) ? history.getMacAddress() : history.getSerialNumber();
        // The text shows the serial number, or the MAC address when there is none.
        getSystemService(NotificationManager.class).notify(id, buildNotification(getString(R.string.ghostCooler) + " : " + device, 0, 0, false, open));
    };

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel has to exist before startForeground on Android 8 and later. Creating it
        // again on each start keeps the settings the user changed. Low importance posts without
        // sound.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, SERVICE_NOTIFICATION_KEY, NotificationManager.IMPORTANCE_LOW));
        // This uses the same id that showNotification derives from SERVICE_NOTIFICATION_KEY, so
        // status text updates this foreground notification instead of adding one.
        startForeground(SERVICE_NOTIFICATION_KEY.hashCode(), buildNotification(getString(R.string.application_name), 0, 0, false, null));

        // Both engines are created before the receiver and the observer are registered, since both
        // of those use them.
        processUtils = new VHProcessUtils(this);
        uploadUtils = new VHDUProcessUtils(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(VH_START_ACTION);
        filter.addAction(VH_STOP_ACTION);
        filter.addAction(VH_STOP_START_ACTION);
        filter.addAction(VHDUProcessUtils.VH_DATAUPLOAD_START_ACTION);
        filter.addAction(VHDUProcessUtils.VH_DATAUPLOAD_STOP_ACTION);
        filter.addAction(VHDUProcessUtils.VH_DATAUPLOAD_STOP_START_ACTION);
        filter.addAction(VHDUProcessUtils.VH_DATAUPLOAD_DO_UPLOAD_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
        // computeIfAbsent makes the channel if no one has opened it yet, so the observer never
        // lands on a missing channel. observeForever ties the observer to no lifecycle, so
        // onDestroy removes it.
        LiveDataBus.instance.channels.computeIfAbsent(LiveDataBus.VH_ASSOCIATION_NOTIFICATION, key -> new MutableLiveData<>()).observeForever(associationObserver);

        // The upload cycle starts with the service; it stops itself while no user is logged in.
        uploadUtils.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it recreates it and onCreate runs again. That
        // restarts the upload cycle, but the scan engine waits for a start action.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the engines stop, so no action can restart them
        // during teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        // The channel is the one onCreate created or found.
        LiveDataBus.instance.channels.get(LiveDataBus.VH_ASSOCIATION_NOTIFICATION).removeObserver(associationObserver);
        processUtils.stop();
        uploadUtils.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding. The screens control the service only through local broadcasts.
        return null;
    }

    /**
     * Posts text under a key: the service's own key updates its foreground notification, any other
     * key (a device) has a notification of its own. A positive max shows progress, indeterminate
     * a busy bar; a content intent is opened when the notification is tapped (else the app).
     */
    public void showNotification(String key, String message, int progress, int max, boolean indeterminate, Intent contentIntent) {
        try {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Any key except SERVICE_NOTIFICATION_KEY gets an id of its own. A null key or a
            // failed post is only logged, so the caller's status step keeps going.
            manager.notify(key.hashCode(), buildNotification(message, progress, max, indeterminate, contentIntent));
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private Notification buildNotification(String message, int progress, int max, boolean indeterminate, Intent contentIntent) {
        Intent open = contentIntent != null ? contentIntent : new Intent(this, SplashActivity.class);
        // Every notification uses request code PROCESS_CODE. Intents that differ only in extras
        // would share one PendingIntent, whose extras FLAG_UPDATE_CURRENT replaces, so only the
        // data URI keeps each device's row apart. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, VHProcessUtils.PROCESS_CODE, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With setOnlyAlertOnce, repeated updates under the same id do not alert again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.inner_logo)
                .setContentTitle(getString(R.string.application_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        // Without a positive max or a busy bar, no progress bar is shown.
        if (max > 0 || indeterminate) {
            builder.setProgress(max, progress, indeterminate);
        }
        return builder.build();
    }
}
