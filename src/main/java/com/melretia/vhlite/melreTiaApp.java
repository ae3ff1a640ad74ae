/*
 * Application subclass that keeps a static reference to itself and initializes the database
 * library, SDKs, remote logging, language and manager receiver in onCreate. It also holds the
 * current scan, download and upload progress for other components to read. The three state objects
 * start null, are created lazily by their setters and are set back to null by the reset methods.
 * Every getter, setter and reset method synchronizes on the application instance.
 */
package com.melretia.vhlite;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.multidex.MultiDexApplication;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.manager.ManagerActionReceiver;
import com.melretia.vhlite.model.DownloadState;
import com.melretia.vhlite.model.ScanState;
import com.melretia.vhlite.model.UploadState;
import com.torneren.thirdpartysdk.sellavia.SellaviaUtils;
import com.torneren.thirdpartysdk.wellington.SCSUtils;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.localization.Language;

import java.util.List;

public class melreTiaApp extends MultiDexApplication {

    /**
     * Relies on INSTANCE being set in onCreate; a call made before the application is created
     * throws NullPointerException.
     */
    public static String getStringRes(@StringRes int id) {
        return INSTANCE.getString(id);
    }

    private ScanState scanState = null;
    private DownloadState downloadState = null;
    private UploadState uploadState = null;
    /** Receives the manager actions (logins, identifier download, ...) while the app lives. */
    public ManagerActionReceiver managerActionReceiver;
    private static melreTiaApp INSTANCE;
    private static final String TAG = "melreTiaApp";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public synchronized DownloadState getDownloadState() {
        return downloadState;
    }

    public synchronized ScanState getScanState() {
        return scanState;
    }

    public synchronized UploadState getUploadState() {
        return uploadState;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the library and SDK setup, so getStringRes already works while that setup
        // runs.
        INSTANCE = this;
        
        // db encryption
		System.loadLibrary("sqlcipher");

        // Initialize Insigma SDK
		SDKInsigma.init(this, false);
        // The third argument is the log status stored in SPreferences, so remote logging follows
        // the saved setting.
        MyBugfender.init(this, "YOUR_BUGFENDER_APP_KEY", SPreferences.getBugfenderLogStatus(this));

        //Initialize Language utility
        int support_language_id = 1;
        
        Language.init(this, support_language_id);

        // Initialize SCS SDK
        SCSUtils.getInstance(this);
        
        // Initialize Sellavia SDK
        SellaviaUtils.init();

        managerActionReceiver = ManagerActionReceiver.register(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (SPreferences.getPreferences(this) != null) {
            MyBugfender.Log.d(TAG, "onTerminate", 3);
        }


    }

    /**
     * Each reset drops its state object, so the matching getter returns null until a setter runs
     * again.
     */
    public synchronized void resetDownloadState() {
        downloadState = null;
    }

    public synchronized void resetScanState() {
        scanState = null;
    }

    public synchronized void resetUploadState() {
        uploadState = null;
    }

    public synchronized void setDownloadState(boolean downloading, List<SmartDevice> deviceList, SmartDevice currentDevice, String message, boolean finished, boolean failed, int progress) {

        // Each call overwrites every field, so callers pass the full state each time rather than a
        // change. The device list reference is stored as given.
        if (downloadState == null) {
            downloadState = new DownloadState();
        }

        downloadState.downloading = downloading;
        downloadState.deviceList = deviceList;
        downloadState.currentDevice = currentDevice;
        downloadState.message = message;
        downloadState.finished = finished;
        downloadState.failed = failed;
        downloadState.progress = progress;

    }

    /**
     * Only current and total are kept; e.g. setScanState(3, 10, true) leaves scanState.current at
     * 3 and total at 10.
     */
    public synchronized void setScanState(int current, int total, boolean scanning) {

        if (scanState == null) {

            scanState = new ScanState();

            scanState.current = 0;
            scanState.total = 0;
        }

        scanState.current = current;
        scanState.total = total;
    }

    /**
     * Only the text fields are stored; isNeededToShow and isWifi are not kept.
     */
    public synchronized void setUploadState(boolean isNeededToShow, String serialNumber, String macAddress, String finalStatus, String uploadTime, boolean isWifi) {

        if (uploadState == null) {
            uploadState = new UploadState();
        }

        uploadState.serialNumber = serialNumber;
        uploadState.macAddress = macAddress;
        uploadState.finalStatus = finalStatus;
        uploadState.uploadTime = uploadTime;

    }
}
