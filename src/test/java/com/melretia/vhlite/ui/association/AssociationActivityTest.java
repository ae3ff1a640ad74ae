/*
 * Robolectric tests for the association screen. Each test feeds a SYOS beacon advert into the
 * shadow BLE scanner at a chosen RSSI and starts the screen with the AssociationRequest that Next
 * on the selection screen would build. A strong signal plus an entered barcode enables
 * Association. A success sends the MAC, barcodes, location and type to the server, clears the
 * notification and the saved history row, then finishes with RESULT_OK. A weak signal keeps the
 * button off. A MAC the server already knows is refused with a 409 dialog; after OK the view model
 * is back to Ideal, the row stays and the screen stays open.
 */
package com.melretia.vhlite.ui.association;

import static com.melretia.vhlite.ui.ComposeScreens.button;
import static com.melretia.vhlite.ui.ComposeScreens.click;
import static com.melretia.vhlite.ui.ComposeScreens.described;
import static com.melretia.vhlite.ui.ComposeScreens.enabled;
import static com.melretia.vhlite.ui.ComposeScreens.fields;
import static com.melretia.vhlite.ui.ComposeScreens.settle;
import static com.melretia.vhlite.ui.ComposeScreens.texts;
import static com.melretia.vhlite.ui.ComposeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.iot.codescanner.ScanContract;
import com.melretia.vhlite.services.UploadDataService;
import com.melretia.vhlite.ui.ComposeScreens;
import com.melretia.vhlite.ui.assetTypeSelection.model.AssociationViewModel;
import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeItem;
import com.melretia.vhlite.ui.assetTypeSelection.network.OutletData;
import com.melretia.vhlite.ui.association.network.AssociationRequest;
import com.melretia.vhlite.ui.association.state.AssociationState;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.server.CompanyServer;
import standin.syos.SyosBeacon;

@RunWith(RobolectricTestRunner.class)
public class AssociationActivityTest {
    /**
     * GHOST is unknown to the server and is accepted; KNOWN is one the server already has, which
     * produces the 409 refusal.
     */
    private static final String GHOST = "D4:0A:0B:0C:0D:0E", KNOWN = "C4:7F:51:00:12:34";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CompanyServer server = CompanyServer.start();

    @Before
    public void logIn() throws Exception {
        ComposeScreens.logIn(server);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
        SQLiteHelper.onDestroy();
    }

    /** A SYOS beacon's ghost-cooler history row, saved. */
    private SqLiteLogHistory ghostRow(String mac) {
        SqLiteLogHistory row = new SqLiteLogHistory();
        row.setMacAddress(mac);
        row.setDeviceType(2);
        row.setDeviceSubType(3);
        row.setGhostCooler(true);
        row.save(app);
        return row;
    }

    /**
     * The beacon advertising at the RSSI, and the screen started as Asset Type Selection's Next
     * starts it, for outlet OUT-1001 and the type Single Door Cooler; once the RSSI shows.
     */
    private Activity associate(String mac, int rssi) throws InterruptedException {
        SyosBeacon beacon = new SyosBeacon(mac, "5E11", "00BEEF", null);
        beacon.encryptFrames = false;
        ScanResult advert = beacon.scanResult();
        // Rebuilds the beacon's advert with the same device, record and timestamp but the given
        // RSSI, then queues it in the shadow LE scanner so the screen sees the beacon at that
        // strength.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(advert.getDevice(), advert.getScanRecord(), rssi, advert.getTimestampNanos()));
        // Outlet 5001 and type 301 here are the values the server later receives as locationId and
        // assetTypeId.
        AssociationRequest request = new AssociationRequest(mac, "", 3, 51.5, -0.12,
                new OutletData("Corner Market", "12 Harbour Road", "-0.1278", "51.5074", 5001, "OUT-1001"),
                new AssetTypeItem("Single Door Cooler", 301, "Frostline"), "", "");
        Activity activity = Robolectric.buildActivity(AssociationActivity.class,
                new Intent(app, AssociationActivity.class).putExtra("com.melretia.vhlite.associationReqData", request)).setup().get();
        View root = activity.getWindow().getDecorView();
        // The screen shows the RSSI as "<rssi>db", for example "-60db"; its appearance shows the
        // scan reached the screen.
        settle(() -> texts(root).contains(rssi + "db"));
        assertTrue(texts(root).contains("OUT-1001"));
        return activity;
    }

    /**
     * The field index picks which Scan Barcode button is clicked: index 1 is the asset barcode
     * field. The scan request is then answered with RESULT_OK and the code.
     */
    private static void scanBarcode(Activity activity, int field, String code) {
        click(described(activity.getWindow().getDecorView(), "Scan Barcode").get(field));
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(ScanContract.EXTRA_SCAN_RESULT, code));
    }

    /** The dialog once it shows this title. */
    private static View dialog(String title) throws InterruptedException {
        // Waits on the title because an earlier dialog can still be the latest one when the wait
        // starts.
        settle(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void theDeviceNearByIsAssociatedWithTheTypedTagAndScannedBarcode() throws Exception {
        SqLiteLogHistory ghost = ghostRow(GHOST);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        int id = UploadDataService.deviceNotificationId(ghost);
        // Posts a notification under the row's id on channel "VHLiteService", so the test can
        // check that association cancels it.
        notifications.notify(id, new Notification.Builder(app, "VHLiteService").build());
        Activity activity = associate(GHOST, -60);
        View root = activity.getWindow().getDecorView();
        // The typed tag becomes custBarcode and the scanned code becomes assetBarcode in the
        // request the server receives.
        type(fields(root).get(0), "TAG-9");
        scanBarcode(activity, 1, "AB-123");
        settle(() -> enabled(button(root, "Association")));
        click(button(root, "Association"));

        View success = dialog("Successful Association");
        assertTrue(texts(success).contains("Association saved."));
        Map<String, String> association = server.associations().get(0);
        assertEquals(GHOST, association.get("smartDeviceMacAddress"));
        assertEquals("AB-123", association.get("assetBarcode"));
        assertEquals("TAG-9", association.get("custBarcode"));
        assertEquals("5001", association.get("locationId"));
        assertEquals("301", association.get("assetTypeId"));
        assertNull(shadowOf(notifications).getNotification(id));
        // A successful association deletes the history row for this MAC.
        assertTrue(new SqLiteLogHistory().list(app, 0, "MacAddress = ?", new String[]{GHOST}).isEmpty());

        click(ComposeScreens.withText(success, "OK"));
        settle(activity::isFinishing);
        // OK on the success dialog finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWeakSignalKeepsAssociationOff() throws Exception {
        Activity activity = associate(GHOST, -85);
        View root = activity.getWindow().getDecorView();
        // The barcode is typed rather than scanned. At -85 the button stays off, while at -60 a
        // barcode alone enables it.
        type(fields(root).get(1), "AB-123");
        settle(() -> texts(root).contains("AB-123"));

        assertFalse(enabled(button(root, "Association")));
    }

    /** A device the server already knows is refused: the failure, then the state is cleared and the ghost row stays. */
    @Test
    public void aRefusedAssociationShowsTheFailureAndClearsTheState() throws Exception {
        ghostRow(KNOWN);
        Activity activity = associate(KNOWN, -60);
        View root = activity.getWindow().getDecorView();
        // Only the asset barcode is filled in; the tag field is left empty and Association is
        // still enabled.
        type(fields(root).get(1), "AB-124");
        settle(() -> enabled(button(root, "Association")));
        click(button(root, "Association"));

        View failure = dialog("Association Failed");
        // The message joins the server's text with its status code.
        assertTrue(texts(failure).contains("Smart device is already associated. (409)"));
        // The dialog reference is kept before OK, because the latest dialog could change after the
        // click.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(ComposeScreens.withText(failure, "OK"));
        settle(() -> !shown.isShowing());
        assertFalse(shown.isShowing());
        // The provider is scoped to the activity, so it returns the same view model the screen
        // uses and its state can be read.
        AssociationViewModel model = new ViewModelProvider((ComponentActivity) activity).get(AssociationViewModel.class);
        assertEquals(AssociationState.Ideal.INSTANCE, model.getAssociationStateFlow().getValue());
        // A refused association keeps the saved row: exactly one row remains for KNOWN.
        assertEquals(1, new SqLiteLogHistory().list(app, 0, "MacAddress = ?", new String[]{KNOWN}).size());
        assertFalse(activity.isFinishing());
    }
}
