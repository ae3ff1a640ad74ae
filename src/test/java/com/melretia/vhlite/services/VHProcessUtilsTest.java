/*
 * Tests the scan and download side of UploadDataService against simulated BLE devices on
 * Robolectric's LE scanner shadow. Setup grants permissions, turns Bluetooth on, and logs in
 * through the manager's LOGIN_ACTION broadcast, waiting for the login manager and the beacon keys.
 * It then sets a 5 s scan with no working-hour limit. startService creates the service and stops
 * its upload cycle, so downloaded rows stay in place. Tests add scan results, broadcast start or
 * stop, and pump the looper until the status shows the awaited step. They then check ping and data
 * rows, files, history, notifications, and the scanner's registered callbacks.
 */
package com.melretia.vhlite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melretia.vhlite.Common;
import com.melretia.vhlite.R;
import com.melretia.vhlite.manager.ManagerActionReceiver;
import com.melretia.vhlite.melreTiaApp;
import com.melretia.vhlite.ui.HomeActivity;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecDevicePingModel;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteDordelixModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SqLiteNexoDevicePingModel;
import com.torneren.thirdpartysdk.sellavia.SellaviaUtils;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaDevicePingModel;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaModel;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonDevicePingModel;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.date.DateUtils;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.brivotec.SimulatedBrivotecController;
import standin.nexo.NexoDevice;
import standin.server.CompanyServer;
import standin.start.AppStart;
import standin.syos.SyosBeacon;

/** The scan and download service, started by Home's start action, against simulated devices. */
@RunWith(RobolectricTestRunner.class)
public class VHProcessUtilsTest {
    /**
     * NEXO is the advertised MAC and NEXO_ID the device serial; ping and data rows for that device
     * are keyed by NEXO_ID.
     */
    private static final String SYOS = "D4:0A:0B:0C:0D:0E", BRIVOTEC = "00:0A:5C:10:20:40", NEXO = "E0:11:22:33:44:55", NEXO_ID = "NX0001234";
    /** The beacon key of tech.one's client in the server stand-in's encryptionKeys.json. */
    private static final String NAMESPACE = "7A22", KEY_HEX = "00112233445566778899aabbccddeeff";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CompanyServer server = CompanyServer.start();
    private ShadowBluetoothLeScanner platform;
    private UploadDataService service;

    /**
     * A BLE phone with Bluetooth on; the user logged in as the Login screen sends it, the client's
     * whitelist and beacon keys coming with the login; a 5 s scan.
     */
    @Before
    public void loggedInUser() throws Exception {
        AppStart.newProcess();
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        shadowOf(app).grantPermissions(AppStart.USER_GRANTED_PERMISSIONS);
        shadowOf(app).grantPermissions(AppStart.INSTALL_TIME_PERMISSIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        platform = shadowOf(adapter.getBluetoothLeScanner());
        // The login extras are delivered asynchronously, so the pumpUntil below is what lets the
        // receiver handle them.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ManagerActionReceiver.LOGIN_ACTION)
                .putExtra("extra_UserName", "tech.one").putExtra("extra_Password", "Cooler#2024")
                .putExtra("extra_Prefix_Index", 1).putExtra("extra_WhiteList_Enable", true));
        ManagerActionReceiver receiver = ((melreTiaApp) app).managerActionReceiver;
        // Waits until both the login manager and its identifier manager exist before going on.
        pumpUntil(() -> receiver.loginManager != null && receiver.loginManager.identifierManager != null);
        DPreferences.setIsLogout(app, false);
        DPreferences.setScanTime(app, 5);
        // Working hours are off here, and the pacing test turns them on itself.
        DPreferences.setRunOnlyInWorkingHours(app, false);
        pumpUntil(() -> SellaviaUtils.keyManagerReady);
    }

    @After
    public void release() {
        // The service was taken out of its controller with get(), so onDestroy is called on it
        // directly.
        if (service != null) service.onDestroy();
        server.stop();
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
        SQLiteHelper.onDestroy();
        // Both database helpers are torn down, the app library's and the com.dordelix one, since
        // downloads write to both.
        com.dordelix.sqlite.SQLiteHelper.onDestroy();
    }

    /**
     * The service as Login starts it. Its upload cycle (another job) is stopped before its first
     * step, so that what the downloads save stays and its auto-login leaves the user's token be.
     */
    private void startService() {
        // Auto sync is turned off before the service is created.
        DPreferences.setVHLiteAutoSync(app, false);
        service = Robolectric.buildService(UploadDataService.class).create().startCommand(0, 1).get();
        // sendBroadcastSync runs the receivers before it returns, so the upload cycle is stopped
        // before startService returns.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(VHDUProcessUtils.VH_DATAUPLOAD_STOP_ACTION));
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        // The immediate main-looper idle runs the receiver and its posted work, but does not move
        // the looper clock forward.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while the wrappers' tasks and the scanner's worker work in real time. */
    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds, each advancing the looper clock 100 ms and sleeping 5 ms: about 150
        // s of looper time and 7.5 s of real sleep. It ends with an assertion, so a timeout fails
        // the test.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean statusIs(String prefix) {
        // Matches the text after a "| " separator. For example, the prefix Next scan in matches a
        // message ending in | Next scan in 1 min.
        return Common.getLastUpdateMessage().contains("| " + prefix);
    }

    private SyosBeacon syosBeacon() {
        SyosBeacon beacon = new SyosBeacon(SYOS, NAMESPACE, "00BEEF", Utils.hexToBytes(KEY_HEX));
        beacon.addRecord(new SyosBeacon.Record(1, 3600, 900, 4.5f, 4.0f, 5.0f, 3.5f, 2, 2980));
        beacon.addRecord(new SyosBeacon.Record(2, 7200, 900, 5.5f, 4.5f, 6.0f, 4.0f, 5, 2980));
        return beacon.attach();
    }

    /** A PJ M2 controller with one logged sample, whitelisted for this user by the server. */
    private SimulatedBrivotecController brivotecController() {
        SimulatedBrivotecController controller = new SimulatedBrivotecController(app, BRIVOTEC, 1);
        // The log's start time is 7200 s, two hours, before now, in seconds since the epoch.
        controller.addPeriodicLog(1, 12, 100, 3600, (int) (System.currentTimeMillis() / 1000) - 7200);
        // A 12-byte buffer, zero except for the little-endian short 45 at byte offset 8.
        controller.recordSample(1, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort(8, (short) 45).array());
        return controller;
    }

    private static NexoDevice nexoDevice() throws Exception {
        return new NexoDevice(NEXO, NEXO_ID)
                .addEvent(new JSONObject().put("timestamp", "2024-05-01T10:00:00Z").put("event_enum", 1).put("dordelix_appliance_temperature", "4.5"))
                .addEvent(new JSONObject().put("timestamp", "2024-05-01T10:02:00Z").put("event_enum", 7).put("dordelix_door_counts", 3))
                .attach();
    }

    private static ScanResult advertising(String mac, String name) {
        // The array holds five header bytes followed by the name's bytes, so its size grows with
        // the name length.
        byte[] adv = new byte[5 + name.length()];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06; adv[3] = (byte) (name.length() + 1); adv[4] = 0x09;
        System.arraycopy(name.getBytes(), 0, adv, 5, name.length());
        // Gives the device an RSSI of -55 and a timestamp of 0.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(adv), -55, 0);
    }

    @Test
    public void homesStartActionScansRecordsPingsAndDownloadsEachFamily() throws Exception {
        platform.addScanResult(syosBeacon().scanResult());
        platform.addScanResult(brivotecController().scanResult(-60));
        platform.addScanResult(nexoDevice().scanResult(-65));
        // Neither of these last two results is a supported device, which is why the test expects
        // only three data rows.
        platform.addScanResult(advertising("C8:11:22:33:44:55", "Kettle"));
        // An SCS cooler's name: the SDK refuses at its licence check, so no device is one.
        platform.addScanResult(advertising("C0:AA:BB:CC:DD:EE", "F0123456789AB123045"));
        // The service starts before Home, because Home's start action is what starts the scan.
        startService();

        // Home with auto start (the default) and Bluetooth on sends the start action.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The Next scan in status marks the end of the scan and downloads of this cycle.
        pumpUntil(() -> statusIs("Next scan in"));

        List<SqLiteSellaviaDevicePingModel> syosPings = new SqLiteSellaviaDevicePingModel().list(app);
        assertEquals(1, syosPings.size());
        assertEquals(SYOS, syosPings.get(0).getDeviceMacAddress());
        assertNotNull(DateUtils.getDateParse("yyyy-MM-dd hh:mm:ss a", syosPings.get(0).getLastSeen()));
        List<SqLiteBrivotecDevicePingModel> brivotecPings = new SqLiteBrivotecDevicePingModel().list(app);
        assertEquals(1, brivotecPings.size());
        assertEquals(BRIVOTEC, brivotecPings.get(0).getDeviceMacAddress());
        List<SqLiteNexoDevicePingModel> nexoPings = new SqLiteNexoDevicePingModel().list(app);
        assertEquals(1, nexoPings.size());
        assertEquals(NEXO_ID, nexoPings.get(0).getDeviceSerialNumber());
        // No Wellington device was added, so its ping table stays empty.
        assertTrue(new SqLiteWellingtonDevicePingModel().list(app).isEmpty());

        List<SqLiteSellaviaModel> syosData = new SqLiteSellaviaModel().list(app);
        assertEquals(SYOS, syosData.get(0).getDeviceMacAddress());
        // The downloaded file has the same name shape as the files PendingUploads.file writes.
        assertTrue(new File(syosData.get(0).getJSONFilePath(app)).getName().matches("TC_\\d+\\.json"));
        List<SqLiteBrivotecModel> brivotecData = new SqLiteBrivotecModel().list(app);
        assertEquals(BRIVOTEC, brivotecData.get(0).getDeviceMacAddress());
        assertTrue(new File(brivotecData.get(0).getJSONFilePath(app)).exists());
        List<SQLiteDordelixModel> nexoData = new SQLiteDordelixModel().list(app);
        assertEquals(NEXO_ID, nexoData.get(0).getDeviceSerialNumber());
        assertTrue(new File(nexoData.get(0).getJSONFilePath(app)).getName().matches("ED_\\d+\\.json"));
        assertEquals(3, syosData.size() + brivotecData.size() + nexoData.size());
        // An empty history means no download failed; the drop test shows that a failure adds a
        // row.
        assertTrue(new SqLiteLogHistory().list(app).isEmpty());

        String status = ((TextView) home.findViewById(R.id.virtualHubStatus)).getText().toString();
        // No service frequency is set in this test, and the status is expected to read 1 min.
        assertTrue(status, status.endsWith("| Next scan in 1 min"));
        boolean nexoNotified = false;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns missing text into "null", which cannot match, so notifications
            // without text are skipped.
            nexoNotified |= String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith(NEXO_ID + " : Download complete");
        }
        assertTrue(nexoNotified);
    }

    @Test
    public void theStopActionEndsTheScanAndTheCycles() throws Exception {
        platform.addScanResult(nexoDevice().scanResult(-65));
        startService();
        broadcast(UploadDataService.VH_START_ACTION);
        // Starting registers exactly one scan callback with the scanner.
        assertEquals(1, platform.getScanCallbacks().size());

        broadcast(UploadDataService.VH_STOP_ACTION);
        assertTrue(platform.getScanCallbacks().isEmpty());
        // The looper clock moves 2 min and real time 200 ms, so a cycle that was still due would
        // have had its chance to scan again before the checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertFalse(service.processUtils.isRunning());
        assertTrue(platform.getScanCallbacks().isEmpty());
        // No data row was saved, so the stop came before the Nexo download finished.
        assertTrue(new SQLiteDordelixModel().list(app).isEmpty());
        assertTrue(statusIs("VH Service stopped"));
    }

    @Test
    public void aDeviceThatDropsMidDownloadEndsInItsFailureRowAndTheCycleGoesOn() throws Exception {
        NexoDevice nexo = nexoDevice();
        // The device stops partway through its download, and the test expects a failure row and no
        // data row for it.
        nexo.dropMidDownload = true;
        platform.addScanResult(nexo.scanResult(-65));
        platform.addScanResult(brivotecController().scanResult(-60));
        startService();
        broadcast(UploadDataService.VH_START_ACTION);
        pumpUntil(() -> statusIs("Next scan in"));

        List<SqLiteLogHistory> history = new SqLiteLogHistory().list(app);
        assertEquals(1, history.size());
        assertEquals(NEXO_ID, history.get(0).getSerialNumber());
        assertEquals("DATA_SOURCE_NOT_FOUND", history.get(0).getDownloadFailureReason());
        assertTrue(new SQLiteDordelixModel().list(app).isEmpty());
        // The Brivotec download still completes in the same cycle, so one failed device does not
        // end the cycle.
        assertEquals(1, new SqLiteBrivotecModel().list(app).size());
    }

    /** No scan outside the working hours; cycles service-frequency minutes apart; the stop counter ends them. */
    @Test
    public void workingHoursFrequencyAndStopCounterPaceTheCycles() throws Exception {
        Calendar in = Calendar.getInstance();
        in.add(Calendar.HOUR_OF_DAY, 1);
        // The window starts one hour from now and ends an hour after that, so the current time
        // lies outside it.
        Calendar out = (Calendar) in.clone();
        out.add(Calendar.HOUR_OF_DAY, 1);
        DPreferences.setRunOnlyInWorkingHours(app, true);
        DPreferences.setWorkingClockInTime(app, in.getTimeInMillis());
        DPreferences.setWorkingClockOutTime(app, out.getTimeInMillis());
        DPreferences.setServiceFrequency(app, 3);
        DPreferences.setVHStopCounter(app, true);
        // A count of 2 with the stop counter on: the test expects the service to stop after its
        // second scan.
        DPreferences.setVHStopCount(app, 2);
        startService();
        broadcast(UploadDataService.VH_START_ACTION);
        assertTrue(platform.getScanCallbacks().isEmpty());
        // Outside working hours the start action registers no scan, and the status shows the 3 min
        // frequency.
        assertTrue(statusIs("Next scan in 3 min"));

        DPreferences.setRunOnlyInWorkingHours(app, false);
        // With the limit lifted, advancing 3 min of looper time brings the next cycle, and the
        // first scan.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals(1, platform.getScanCallbacks().size());
        pumpUntil(() -> statusIs("Next scan in 3 min"));
        // Only 2 of the 3 minutes have passed since that cycle ended, so no new scan has started
        // yet.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(platform.getScanCallbacks().isEmpty());

        // The third minute brings the second scan, and the test then waits for the service to
        // stop.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(1, platform.getScanCallbacks().size());
        pumpUntil(() -> !service.processUtils.isRunning());
        // Common.messages is the failure message, so a mismatch prints every status that was
        // shown.
        assertTrue(Common.messages.toString(), statusIs("VH Service stopped"));
    }
}
