/*
 * Tests the sync that runs from the Login screen when the user changes server while rows are still
 * pending. Before each test the user is logged in and then marked logged out with an empty token.
 * syncFromLogin opens Login, clicks the server selector, and accepts the pending-data dialog. It
 * then finds the VHDataUploadService start intent and runs that service until it stops itself. The
 * tests check uploads, commission results, rows left, ghost-cooler notifications, and how a server
 * error or a non-JSON answer ends the sync with rows kept.
 */
package com.melretia.vhlite.services;

import static com.melretia.vhlite.services.PendingUploads.BRIVOTEC_MAC;
import static com.melretia.vhlite.services.PendingUploads.WELLINGTON_SERIAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.melretia.vhlite.R;
import com.melretia.vhlite.ui.Login;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaModel;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonModel;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.CompanyServer;
import standin.start.AppStart;

/** Sync now: the pending rows uploaded from Login before the server is changed. */
@RunWith(RobolectricTestRunner.class)
public class VHDataUploadServiceTest {
    /**
     * The tests expect the server to mark uploads from this MAC as a ghost cooler, and not uploads
     * from BRIVOTEC_MAC.
     */
    private static final String GHOST_MAC = "C4:7F:51:00:99:99";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CompanyServer server = CompanyServer.start();
    private ServiceController<UploadDataService> uploadService;
    private ServiceController<VHDataUploadService> sync;

    /** A user who logged out, back at Login with the credentials and server saved. */
    @Before
    public void loggedOut() throws Exception {
        PendingUploads.loggedIn(app, server);
        DPreferences.setIsLogout(app, true);
        // The emptied token means the sync must log in itself; the first test checks that a token
        // is present afterwards.
        DPreferences.setBdToken(app, "");
    }

    @After
    public void tearDown() {
        // The sync service is destroyed before the upload service.
        if (sync != null) sync.destroy();
        if (uploadService != null) uploadService.destroy();
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
        server.stop();
        SQLiteHelper.onDestroy();
    }

    /** Login's server change with rows pending: the user chooses Upload; the sync runs to its end. */
    private void syncFromLogin() throws Exception {
        Login login = AppStart.startToLogin(server);
        uploadService = Robolectric.buildService(UploadDataService.class).create();
        login.findViewById(R.id.txtServerSelect).performClick();
        // Idling lets the click's dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text must match exactly, so any wording change in the app also changes this
        // line.
        assertEquals("There is data waiting to be uploaded. Upload it before changing the server.", shadowOf(pending).getMessage().toString());
        pending.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService takes started intents in start order, and the loop skips
        // everything until the VHDataUploadService one. If no such intent was started, the queue
        // runs out and getComponent fails with a NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        while (!VHDataUploadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is built from the intent it was started with and given a start command, the
        // way the system would start it.
        sync = Robolectric.buildService(VHDataUploadService.class, started).create().startCommand(0, 1);
        // The sync counts as finished only once the service has called stopSelf.
        PendingUploads.runUntil(() -> shadowOf(sync.get()).isStoppedBySelf());
    }

    @Test
    public void syncNowLogsInUploadsThePendingRowsAndNotifiesTheGhostCooler() throws Exception {
        PendingUploads.wellington(app, WELLINGTON_SERIAL, PendingUploads.file(app, "WD_", "{\"Events\":[]}"));
        PendingUploads.sellavia(app, GHOST_MAC);
        PendingUploads.brivotec(app);
        PendingUploads.commission(app);
        PendingUploads.pings(app, false);

        syncFromLogin();
        // Its progress dialog on Login goes with the service.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        sync.destroy();
        // Clearing the field keeps tearDown from destroying the sync service a second time.
        sync = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());

        assertFalse(DPreferences.getBdToken(app).isEmpty());
        // Six uploads: three data files plus the three pings seeded without the Nexo ping. The
        // commission goes to its own list.
        assertEquals(6, server.uploads().size());
        assertEquals(1, server.commissionResults().size());
        assertEquals(0, PendingUploads.rowsLeft(app));
        // The ghost cooler, and only it, is notified for association.
        SqLiteLogHistory ghost = new SqLiteLogHistory().list(app, 0, "MacAddress = ?", new String[]{GHOST_MAC}).get(0);
        assertTrue(ghost.isGhostCooler());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification id comes from the device's history row, so the ghost cooler and the
        // Brivotec device are looked up by their own rows.
        assertNotNull(shadowOf(notifications).getNotification(UploadDataService.deviceNotificationId(ghost)));
        assertNull(shadowOf(notifications).getNotification(UploadDataService.deviceNotificationId(
                new SqLiteLogHistory().list(app, 0, "MacAddress = ?", new String[]{BRIVOTEC_MAC}).get(0))));
    }

    @Test
    public void noAssociationNotificationWithoutTheGhostCoolerPermission() throws Exception {
        // With the permission off, the history row is still marked as a ghost cooler, but no
        // notification is posted for it.
        DPreferences.setGhostCoolerPermission(app, false);
        PendingUploads.sellavia(app, GHOST_MAC);

        syncFromLogin();

        assertEquals(1, server.uploads().size());
        SqLiteLogHistory ghost = new SqLiteLogHistory().list(app, 0, "MacAddress = ?", new String[]{GHOST_MAC}).get(0);
        assertTrue(ghost.isGhostCooler());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(UploadDataService.deviceNotificationId(ghost)));
    }

    @Test
    public void aServerFailureEndsTheSyncWithTheRowsKept() throws Exception {
        PendingUploads.wellington(app, WELLINGTON_SERIAL, PendingUploads.file(app, "WD_", "{\"Events\":[]}"));
        PendingUploads.sellavia(app, GHOST_MAC);
        // With every upload answered 503, both rows must remain, including the Sellavia row. The
        // dialog names the Wellington upload.
        server.failUploads(503);

        syncFromLogin();

        assertEquals(1, new SqLiteWellingtonModel().list(app).size());
        assertEquals(1, new SqLiteSellaviaModel().list(app).size());
        assertEquals("Issue occur while upload Wellington device data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anUploadAnswerThatIsNoJsonEndsTheSyncWithTheRowKept() throws Exception {
        PendingUploads.sellavia(app, GHOST_MAC);
        // The upload gets a 200-style body that is HTML rather than JSON.
        server.answerUploadsWith("<html>Sign in to use this network</html>");

        syncFromLogin();

        assertTrue(shadowOf(sync.get()).isStoppedBySelf());
        // Exactly one request reached the server, and the row whose answer could not be read stays
        // pending.
        assertEquals(1, server.uploads().size());
        assertEquals(1, new SqLiteSellaviaModel().list(app).size());
    }
}
