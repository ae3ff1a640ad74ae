/*
 * Drives the upload cycle, the VHDUProcessUtils held by UploadDataService, against a
 * CompanyServer, using rows seeded by PendingUploads. Each test logs in, seeds rows, creates the
 * service, and waits in runCycle until the cycle is back at idle or has stopped. doUpload starts a
 * further cycle with a local broadcast. The tests check the order of uploads the server receives,
 * that accepted rows and files are deleted, and that a rejected token waits for the next cycle's
 * auto-login. They also check that a refused auto-login logs out and stops, that server failures
 * keep rows, and that missing files drop them.
 */
package com.melretia.vhlite.services;

import static com.melretia.vhlite.services.PendingUploads.BRIVOTEC_MAC;
import static com.melretia.vhlite.services.PendingUploads.NEXO_SERIAL;
import static com.melretia.vhlite.services.PendingUploads.SELLAVIA_MAC;
import static com.melretia.vhlite.services.PendingUploads.WELLINGTON_SERIAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melretia.vhlite.R;
import com.melretia.vhlite.ui.HistoryActivity;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecModel;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.server.CompanyServer;

/** The upload cycle of UploadDataService, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VHDUProcessUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so this initializer starts one server per test,
     * and tearDown stops it.
     */
    private final CompanyServer server = CompanyServer.start();
    private ServiceController<UploadDataService> service;

    @After
    public void tearDown() {
        // service stays null when a test fails before startService, so only a created service is
        // destroyed.
        if (service != null) service.destroy();
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
        server.stop();
        SQLiteHelper.onDestroy();
    }

    /** The service as the system starts it for Login; its upload cycle starts with it. */
    private VHDUProcessUtils startService() throws InterruptedException {
        service = Robolectric.buildService(UploadDataService.class).create();
        // The cycle is read right after create, which is where it starts, so runCycle can follow
        // it from its first step.
        VHDUProcessUtils cycle = service.get().uploadUtils;
        runCycle(cycle);
        return cycle;
    }

    /** Runs until the cycle is back at idle, or the uploader stopped. */
    private static void runCycle(VHDUProcessUtils cycle) throws InterruptedException {
        // A one-element array lets the lambda remember, across rounds, that the step has left
        // idle. Without that flag, an idle step at the first check would end the wait before any
        // work ran.
        boolean[] started = {false};
        PendingUploads.runUntil(() -> {
            started[0] |= cycle.currentStep != VHDUProcessUtils.ProcessStep.idle;
            return !cycle.isVHRunning() || started[0] && cycle.currentStep == VHDUProcessUtils.ProcessStep.idle;
        });
    }

    private void doUpload(VHDUProcessUtils cycle) throws InterruptedException {
        // sendBroadcast delivers on the main looper, so runCycle's idling is what actually hands
        // the action to the cycle.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(VHDUProcessUtils.VH_DATAUPLOAD_DO_UPLOAD_ACTION));
        runCycle(cycle);
    }

    private List<String> failureReasons() {
        // Returns one upload failure reason per history row, in list order. Successful uploads
        // give empty reasons.
        return new SqLiteLogHistory().list(app).stream().map(SqLiteLogHistory::getUploadFailureReason).collect(Collectors.toList());
    }

    @Test
    public void aCycleUploadsEachVendorsDataCommissionsAndPingsAndTheHistoryScreenFollows() throws Exception {
        PendingUploads.loggedIn(app, server);
        PendingUploads.wellington(app, WELLINGTON_SERIAL, PendingUploads.file(app, "WD_", "{\"Events\":[]}"));
        PendingUploads.sellavia(app, SELLAVIA_MAC);
        PendingUploads.brivotec(app);
        PendingUploads.nexoDownload(app);
        PendingUploads.commission(app);
        PendingUploads.pings(app, true);
        // The History screen is set up before the service starts, so it is already showing when
        // the uploads happen. The last assertion waits on its status text.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();

        startService();
        // The vision alarm is waited for separately, so the test does not rely on runCycle having
        // covered it.
        PendingUploads.runUntil(() -> !server.visionAlarms().isEmpty());

        // Turns each upload into its last path segment, its smartDeviceCode, and the first of four
        // flag parts whose value is "1", or "-" if none is. For example, the Sellavia upload
        // becomes uploadData, its MAC, and IsSellaviaData.
        List<String> sent = server.uploads().stream().map(u -> u.path().substring(u.path().lastIndexOf('/') + 1)
                + " " + u.parts().get("smartDeviceCode") + " " + Stream.of("IsSellaviaData", "isNexoData", "IsBrivotecData", "isPingData")
                .filter(flag -> "1".equals(u.parts().get(flag))).findFirst().orElse("-")).collect(Collectors.toList());
        // Nine requests in a fixed order: five data uploads, then four pings. The Wellington data
        // upload and the Dordelix upload carry no flag. Reordering the cycle's steps fails this
        // assertion.
        assertEquals(List.of("uploadData " + SELLAVIA_MAC + " IsSellaviaData", "uploadData " + NEXO_SERIAL + " isNexoData",
                "uploadDordelixData " + NEXO_SERIAL + " -", "uploadData " + BRIVOTEC_MAC + " IsBrivotecData",
                "uploadData " + WELLINGTON_SERIAL + " -", "uploadData " + WELLINGTON_SERIAL + " isPingData",
                "uploadData " + BRIVOTEC_MAC + " isPingData", "uploadData " + NEXO_SERIAL + " isPingData",
                "uploadData " + SELLAVIA_MAC + " isPingData"), sent);
        // Index 4 is the Wellington data upload in the order above, which carries the timestamp
        // PendingUploads.wellington stored.
        assertEquals("1714557600", server.uploads().get(4).parts().get("LastEventsAndStatsTimestamp"));
        assertEquals("WD2401000077", server.commissionResults().get(0).get("commissionDeviceSerial"));
        assertEquals(NEXO_SERIAL, server.visionAlarms().get(0).get("devicename").getAsString());
        // What the server took is gone, rows and files; each data upload left its history row.
        assertEquals(0, PendingUploads.rowsLeft(app));
        assertEquals(0, new File(DPreferences.getStoragePath(app)).listFiles((dir, name) -> name.endsWith(".json")).length);
        // Five history rows, one for each of the five data uploads; the pings and the commission
        // add none.
        assertEquals(5, failureReasons().size());
        assertTrue(failureReasons().stream().allMatch(TextUtils::isEmpty));
        // The History screen shows the last upload: the Sellavia beacon's ping.
        TextView status = history.findViewById(R.id.txtStatus);
        // The screen updates after the uploads end, so the text is waited for rather than read at
        // once.
        PendingUploads.runUntil(() -> status.getText().toString().contains(SELLAVIA_MAC));
        assertTrue(status.getText().toString().endsWith(SELLAVIA_MAC + " > SellaviaBeacon Ping Uploaded"));
    }

    @Test
    public void aRejectedTokenHoldsTheUploadsUntilTheAutoLoginOfTheNextCycle() throws Exception {
        PendingUploads.loggedIn(app, server);
        String stale = DPreferences.getBdToken(app);
        // The second login makes the stored token stale. stale keeps the old value so it can be
        // compared after the auto-login.
        PendingUploads.login(app); // the user logged in elsewhere: the stored token no longer works
        PendingUploads.sellavia(app, SELLAVIA_MAC);
        PendingUploads.brivotec(app);

        VHDUProcessUtils cycle = startService();

        // The first cycle ends with the flag set, no request accepted, both rows kept, and a
        // failure reason that starts with the status 401.
        assertTrue(DPreferences.getIsUnauthorizedLoginRequired(app));
        assertTrue(server.uploads().isEmpty());
        assertEquals(2, PendingUploads.rowsLeft(app));
        assertTrue(failureReasons().get(0).startsWith("401"));

        // The next cycle logs in again on its own: the flag clears, the token changes, and both
        // rows upload.
        doUpload(cycle);

        assertFalse(DPreferences.getIsUnauthorizedLoginRequired(app));
        assertFalse(stale.equals(DPreferences.getBdToken(app)));
        assertEquals(2, server.uploads().size());
        assertEquals(0, PendingUploads.rowsLeft(app));
    }

    @Test
    public void aRefusedAutoLoginLogsTheUserOutAndStopsTheUploads() throws Exception {
        PendingUploads.loggedIn(app, server);
        // The changed password makes the auto-login fail. Setting the flag makes the first cycle
        // try that login before anything else.
        DPreferences.setPassword(app, "changed-since");
        DPreferences.setIsUnauthorizedLoginRequired(app, true);
        PendingUploads.sellavia(app, SELLAVIA_MAC);
        List<String> actions = new ArrayList<>();
        // The receiver is registered before the service starts, so the broadcast sent during the
        // first cycle is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("com.melretia.vhlite.manager.UserInvalidAction"));

        VHDUProcessUtils cycle = startService();

        assertFalse(cycle.isVHRunning());
        assertTrue(DPreferences.getIsLogout(app));
        assertTrue(DPreferences.getIsStop(app));
        // Exactly one UserInvalidAction broadcast is expected; a second one would also fail this
        // test.
        assertEquals(List.of("com.melretia.vhlite.manager.UserInvalidAction"), actions);
        assertTrue(server.uploads().isEmpty());
        assertEquals(1, PendingUploads.rowsLeft(app));
    }

    @Test
    public void aRowWhoseFileIsGoneIsDroppedWithoutARequest() throws Exception {
        PendingUploads.loggedIn(app, server);
        // A path in the storage directory where no file was ever written.
        PendingUploads.wellington(app, WELLINGTON_SERIAL, DPreferences.getStoragePath(app) + "/WD_0.json");

        startService();

        assertTrue(server.uploads().isEmpty());
        assertEquals(0, PendingUploads.rowsLeft(app));
        // The reason starts with -1, the status VHCommonApiTest shows for a file that is not
        // there, and the row is removed anyway.
        assertTrue(failureReasons().get(0).startsWith("-1"));
    }

    @Test
    public void aServerFailureKeepsTheRowAndItsFileForTheNextCycle() throws Exception {
        PendingUploads.loggedIn(app, server);
        String file = PendingUploads.brivotec(app).getJSONFilePath(app);
        // The server answers uploads with 503, and the row and its file are expected to survive
        // that.
        server.failUploads(503);

        VHDUProcessUtils cycle = startService();

        assertEquals(1, new SqLiteBrivotecModel().list(app).size());
        assertTrue(new File(file).exists());
        assertTrue(failureReasons().get(0).startsWith("503"));

        // A server that cannot be reached keeps them too.
        server.failUploads(0);
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:1/");
        doUpload(cycle);

        assertEquals(1, new SqLiteBrivotecModel().list(app).size());
        assertTrue(new File(file).exists());

        // With the real URL back, the third cycle sends exactly one upload and then deletes both
        // the row and the file.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        doUpload(cycle);

        assertEquals(1, server.uploads().size());
        assertEquals(0, PendingUploads.rowsLeft(app));
        assertFalse(new File(file).exists());
    }
}
