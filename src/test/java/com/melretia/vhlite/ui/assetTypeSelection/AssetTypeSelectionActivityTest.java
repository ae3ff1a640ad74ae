/*
 * Robolectric tests that drive the asset type selection screen against a test server. Before each
 * test the user is logged in to that server; after each test the server is stopped, its URL
 * property cleared and the SQLite helper closed, so no state carries over. The first test follows
 * the whole path: UploadDataService posts a notification for a ghost-cooler row, the notification
 * opens the screen, an outlet code is looked up, a type is picked, and Next hands an
 * AssociationRequest to AssociationActivity. The other tests cover a scanned code with no outlet,
 * which keeps Next off, and a logged-out user, who is sent to Login.
 */
package com.melretia.vhlite.ui.assetTypeSelection;

import static com.melretia.vhlite.ui.ComposeScreens.button;
import static com.melretia.vhlite.ui.ComposeScreens.click;
import static com.melretia.vhlite.ui.ComposeScreens.described;
import static com.melretia.vhlite.ui.ComposeScreens.enabled;
import static com.melretia.vhlite.ui.ComposeScreens.fields;
import static com.melretia.vhlite.ui.ComposeScreens.imeAction;
import static com.melretia.vhlite.ui.ComposeScreens.nodes;
import static com.melretia.vhlite.ui.ComposeScreens.settle;
import static com.melretia.vhlite.ui.ComposeScreens.texts;
import static com.melretia.vhlite.ui.ComposeScreens.type;
import static com.melretia.vhlite.ui.ComposeScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import androidx.compose.ui.semantics.SemanticsProperties;

import com.iot.codescanner.ScanContract;
import com.melretia.vhlite.services.UploadDataService;
import com.melretia.vhlite.ui.ComposeScreens;
import com.melretia.vhlite.ui.Login;
import com.melretia.vhlite.ui.association.AssociationActivity;
import com.melretia.vhlite.ui.association.network.AssociationRequest;
import com.melretia.vhlite.utils.LiveDataBus;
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
import org.robolectric.shadows.ShadowActivity;

import standin.server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class AssetTypeSelectionActivityTest {
    /**
     * Extra key for the AssociationRequest or history row. It is put on the intents built here and
     * read back from the intent that Next starts; AssociationActivityTest writes the same literal.
     */
    static final String REQUEST = "com.melretia.vhlite.associationReqData";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which
     * stopServer shuts down.
     */
    private final CompanyServer server = CompanyServer.start();

    @Before
    public void logIn() throws Exception {
        ComposeScreens.logIn(server);
    }

    @After
    public void stopServer() {
        // The order matters: stop the server, clear the URL property that logIn set, then close
        // the database so the next test starts with no saved rows.
        server.stop();
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
        SQLiteHelper.onDestroy();
    }

    /** The history row of a SYOS beacon the server does not know (a ghost cooler). */
    static SqLiteLogHistory ghostRow() {
        SqLiteLogHistory row = new SqLiteLogHistory();
        row.setMacAddress("D4:0A:0B:0C:0D:0E");
        // Subtype 3 is what reaches the request as smartDeviceTypeId 3 in the first test.
        row.setDeviceType(2);
        row.setDeviceSubType(3);
        row.setGhostCooler(true);
        row.setDeviceLatitude(51.5);
        row.setDeviceLongitude(-0.12);
        return row;
    }

    private View screen(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // Waits for a known type name to show, so later lookups run only once the type list has
        // loaded.
        settle(() -> texts(root).contains("Double Door Cooler"));
        return root;
    }

    @Test
    public void aGhostCoolersNotificationOpensTheSelectionWhichHandsTheOutletAndTypeOnToAssociation() throws Exception {
        // The service has to exist while the row is posted so that it turns the row into a
        // notification; it is destroyed once the notification has been captured.
        ServiceController<UploadDataService> service = Robolectric.buildService(UploadDataService.class).create();
        SqLiteLogHistory row = ghostRow();
        LiveDataBus.instance.postAssociation(row);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The same id is used to wait for the notification and then to check that opening the
        // screen removed it.
        int id = UploadDataService.deviceNotificationId(row);
        settle(() -> shadowOf(notifications).getNotification(id) != null);
        Notification notification = shadowOf(notifications).getNotification(id);
        service.destroy();

        // The screen is started from the intent saved in the notification's PendingIntent, so the
        // notification's own target and extras are what is tested.
        Activity activity = Robolectric.buildActivity(AssetTypeSelectionActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertNull(shadowOf(notifications).getNotification(id));
        View root = screen(activity);
        type(fields(root).get(0), "OUT-1001");
        // The IME action on the outlet field starts the lookup; "Corner Market" and "12 Harbour
        // Road" are the server's outlet for OUT-1001.
        imeAction(fields(root).get(0));
        settle(() -> texts(root).contains("Corner Market"));
        assertTrue(texts(root).contains("12 Harbour Road"));
        // With an outlet found but no type chosen, Next stays disabled.
        assertFalse(enabled(button(root, "Next")));
        click(withText(root, "Double Door Cooler"));
        settle(() -> enabled(button(root, "Next")));
        click(button(root, "Next"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssociationActivity.class.getName(), next.getComponent().getClassName());
        AssociationRequest request = next.getParcelableExtra(REQUEST, AssociationRequest.class);
        assertEquals("D4:0A:0B:0C:0D:0E", request.getMacAddress());
        // The values traced: the MAC and subtype 3 come from ghostRow, location 5001 from the
        // server's OUT-1001 outlet, and 302 is the id of Double Door Cooler.
        assertEquals(3, request.getSmartDeviceTypeId());
        assertEquals(5001, request.getOutletData().getLocationId());
        assertEquals(302, request.getAssetTypeItem().getAssetTypeId());
    }

    /** Another client's outlet code, scanned: the server finds none, and Next stays off with a type chosen. */
    @Test
    public void aScannedUnknownOutletCodeShowsNoOutletFound() throws Exception {
        // Started directly with the row as the extra, without going through the notification.
        Activity activity = Robolectric.buildActivity(AssetTypeSelectionActivity.class, new Intent(app, AssetTypeSelectionActivity.class).putExtra(REQUEST, ghostRow())).setup().get();
        View root = screen(activity);
        // The first Scan Barcode button belongs to the outlet field.
        click(described(root, "Scan Barcode").get(0));
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanContract.ACTION_SCAN, scan.intent.getAction());
        // Answers the scan launched for a result with RESULT_OK and the code OUT-2001, as the
        // scanner would.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(ScanContract.EXTRA_SCAN_RESULT, "OUT-2001"));

        settle(() -> texts(root).contains("No Outlet Found."));
        assertTrue(texts(root).contains("OUT-2001"));
        click(withText(root, "Single Door Cooler"));
        // Waits until some semantics node reports Selected, so the disabled Next below is caused
        // by the missing outlet and not by a missing type.
        settle(() -> nodes(root).stream().anyMatch(n -> n.getConfig().getOrElse(SemanticsProperties.INSTANCE.getSelected(), () -> false)));
        assertFalse(enabled(button(root, "Next")));
    }

    @Test
    public void aLoggedOutUserIsSentToLogin() {
        // Set after the @Before login, so it overrides the logged-in state.
        DPreferences.setIsLogout(app, true);
        Activity activity = Robolectric.buildActivity(AssetTypeSelectionActivity.class, new Intent(app, AssetTypeSelectionActivity.class).putExtra(REQUEST, ghostRow())).setup().get();

        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The screen shows no text at all, because it finishes before drawing its content.
        assertTrue(texts(activity.getWindow().getDecorView()).isEmpty());
    }
}
