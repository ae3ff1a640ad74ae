/*
 * Exercises BrivotecUtils, the Brivotec connection wrapper, against SimulatedBrivotecController,
 * handing it devices as the scan engine would. Each test builds a whitelist row and a SmartDevice
 * for a controller, calls Connect, then pumps the main looper until the callback has logged an
 * awaited string into events. Assertions then read the saved download rows, their JSON files and
 * the stored read cursors. onCreate must run before connect, and onDestroy and
 * SQLiteHelper.onDestroy run after each test so no connection or open database carries over.
 */
package com.zendeto.androidlelibrary.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.torneren.thirdpartysdk.brivotec.BrivotecUtils;
import com.torneren.thirdpartysdk.brivotec.callback.BrivotecCallback;
import com.torneren.thirdpartysdk.brivotec.check.BrivotecCheck;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecModel;
import com.torneren.thirdpartysdk.general.OtherDeviceModel;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.brivotec.SimulatedBrivotecController;

/**
 * The Brivotec wrapper as the scan engine (this package, where the scan record parser lives) will
 * call it, against a simulated controller.
 */
@RunWith(RobolectricTestRunner.class)
public class BrivotecUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write so the callback can append while pumpUntil reads; pumpUntil matches entries as
     * whole strings.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final BrivotecUtils brivotec = new BrivotecUtils();
    private final BrivotecCallback callback = new BrivotecCallback() {
        @Override public void onBrivotecConnectionStateChanged(SmartDevice d, boolean complete, boolean connected, boolean failed) {
            // The exact format matters, because tests wait on strings such as "state complete=true
            // connected=false failed=false".
            events.add("state complete=" + complete + " connected=" + connected + " failed=" + failed);
        }
        @Override public void onBrivotecDownloading(SmartDevice d, boolean started) { events.add("downloading"); }
        // Cooler messages are not recorded, so no test can wait on them.
        @Override public void onBrivotecCoolerMessage(SmartDevice d, String message) { }
        @Override public void onNewPasswordSet(SmartDevice d, boolean success) { events.add("newPassword " + success); }
        @Override public void onTimeStampChanged(SmartDevice d, boolean success) { events.add("timestamp " + success); }
        @Override public void isPasswordFailed(SmartDevice d) { events.add("passwordFailed"); }
    };

    @After
    public void release() {
        brivotec.onDestroy();
        SQLiteHelper.onDestroy();
    }

    /** The whitelist row the server sent for this controller (kept across downloads). */
    private SqLiteWhiteListDeviceModel whitelisted(SimulatedBrivotecController controller, SmartDeviceType type, String token, String password) {
        String mac = controller.device.getAddress();
        List<SqLiteWhiteListDeviceModel> rows = new SqLiteWhiteListDeviceModel().load(context, "MacAddress = ?", new String[]{mac});
        // Returning the stored row keeps fields an earlier download wrote into it, such as its
        // last record event time, which a second connect to the same controller depends on.
        if (!rows.isEmpty()) return rows.get(0);
        SqLiteWhiteListDeviceModel row = new SqLiteWhiteListDeviceModel();
        // Example: for 00:0A:5C:10:20:40 the last two hex digits "40" give id 64, and the serial
        // below becomes "BT-20:40".
        row.setId(Long.parseLong(mac.substring(15), 16)); // the server's SmartDeviceId
        row.setSmartDeviceTypeId(type.getSmartDeviceTypeId());
        row.setSerialNumber("BT-" + mac.substring(12));
        row.setMacAddress(mac);
        row.setAccessToken(token);
        row.setDefaultPassword(password);
        row.insert(context);
        return row;
    }

    /** Scans the controller as the scan engine does, connects through the wrapper and waits for the event. */
    private void connect(SimulatedBrivotecController controller, SmartDeviceType type, String token, String password, String until) throws Exception {
        SqLiteWhiteListDeviceModel row = whitelisted(controller, type, token, password);
        // A flags element and a name element "PJ-BLE", used for every controller type in these
        // tests.
        byte[] advertisement = {2, 0x01, 0x06, 7, 0x09, 'P', 'J', '-', 'B', 'L', 'E'};
        ScanResult result = new ScanResult(controller.device, ScanRecord.parseFromBytes(advertisement), -58, 0);
        SmartDeviceModel model = new SmartDeviceModel();
        model.setScanResult(result);
        model.setScanRecordParsing(ScanRecordParsing.parse(advertisement));
        OtherDeviceModel other = new OtherDeviceModel();
        other.bletype = SmartDevice.BLETYPE.BRIVOTEC_DEVICE;
        // BrivotecCheck fills the Brivotec part from the scan result, as the scan check does; the
        // assert below fails early if that check rejects the address.
        other.brivotecDeviceModel = BrivotecCheck.isValid(context, result);
        model.setOtherDeviceModel(other);
        assertTrue(model.isValidDevice());

        // Connect is given the whitelist row built above, which carries the access token and
        // default password for this controller.
        brivotec.Connect(new SmartDevice(context, true, controller.device, -58, advertisement, 0, model), true, row);
        pumpUntil(until);
    }

    /** Runs the main looper while the wrapper's AsyncTasks and the controller's radio work in real time. */
    private void pumpUntil(String event) throws InterruptedException {
        // Up to 1500 rounds, each advancing looper time by 100 ms and sleeping 5 ms of real time
        // so the background work can progress; the loop stops as soon as the event appears.
        for (int i = 0; i < 1500 && !events.contains(event); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // The failure message lists every event seen, to show where a wait went wrong.
        assertTrue(events.toString(), events.contains(event));
    }

    /** A PJ small-controller sample with the temperature in tenths. */
    private static byte[] sample(int tenths) {
        // Example: sample(45) writes 0x2D 0x00 at offsets 8 and 9 of an otherwise zero 12-byte
        // buffer, and the download reports it as TEMP "4.5"; sample(-15) comes out as "-1.5".
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort(8, (short) tenths).array();
    }

    private JSONArray downloadedRows(SqLiteBrivotecModel row) throws Exception {
        String path = row.getJSONFilePath(context);
        // The JSON file must lie in the SDK's storage folder under a name starting "Brivotec_";
        // the readings sit at Log[0].Data.
        assertTrue(path, path.startsWith(DPreferences.getStoragePath(context) + "/Brivotec_"));
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)))).getJSONArray("Log")
                .getJSONObject(0).getJSONArray("Data");
    }

    @Test
    public void downloadsTheControllersLogsThenSetsItsClock() throws Exception {
        SimulatedBrivotecController controller = new SimulatedBrivotecController(context, "00:0A:5C:10:20:40", 1);
        // A clock value far from the current time, so the final clock check can pass only if the
        // wrapper sets the controller's clock.
        controller.setClock(1600000000);
        controller.addPeriodicLog(1, 12, 100, 3600, 1699999200);
        controller.recordSample(1, sample(45));
        controller.recordSample(1, sample(-15));
        // With true here the awaited end state is complete and disconnected;
        // setsANewPasswordOnTheConnectedController passes false and waits for connected instead.
        brivotec.onCreate(context, true, callback);

        connect(controller, SmartDeviceType.BrivotecPJBTM2, "", "12345678", "state complete=true connected=false failed=false");

        String mac = controller.device.getAddress();
        List<SqLiteBrivotecModel> saved = new SqLiteBrivotecModel().load(context, "DeviceMacAddress = ?", new String[]{mac});
        // One download row per completed download.
        assertEquals(1, saved.size());
        JSONArray rows = downloadedRows(saved.get(0));
        assertEquals(2, rows.length());
        assertEquals("4.5", rows.getJSONObject(0).getJSONObject("C").getString("TEMP"));
        assertEquals("-1.5", rows.getJSONObject(1).getJSONObject("C").getString("TEMP"));
        // The timestamp saved with the download is the read cursor; the two asserts below show it
        // is also written to the whitelist row and to the last-event-time entry for this MAC.
        String cursor = saved.get(0).getLastEventsAndStatsTimestamp();
        assertFalse(cursor.isEmpty());
        assertEquals(cursor, new SqLiteWhiteListDeviceModel().load(context, "MacAddress = ?", new String[]{mac}).get(0).getLastRecordEventTime());
        assertEquals(cursor, Utils.getSqLiteDataLastEventTime(context, "", mac).getLastRecordEventTime());
        // The controller's clock, in seconds, must now be within five seconds of the host's.
        assertTrue(Math.abs(controller.clock() - System.currentTimeMillis() / 1000) <= 5);

        // The next download reads only what the controller logged since.
        controller.recordSample(1, sample(60));
        // Cleared so the wait below matches the new download's final state, not the first
        // download's event still in the list.
        events.clear();
        connect(controller, SmartDeviceType.BrivotecPJBTM2, "", "12345678", "state complete=true connected=false failed=false");
        saved = new SqLiteBrivotecModel().load(context, "DeviceMacAddress = ?", new String[]{mac});
        // The second download adds its own row, and that row holds only the sample recorded since
        // the cursor.
        assertEquals(2, saved.size());
        rows = downloadedRows(saved.get(1));
        assertEquals(1, rows.length());
        assertEquals("6.0", rows.getJSONObject(0).getJSONObject("C").getString("TEMP"));
    }

    @Test
    public void onlyTheVendorsMacPrefixPassesTheScanCheck() {
        // Only a flags element, so the MAC address alone decides the result.
        byte[] advertisement = {2, 0x01, 0x06};
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(BrivotecCheck.isValid(context, new ScanResult(adapter.getRemoteDevice("00:0A:5C:01:02:03"),
                ScanRecord.parseFromBytes(advertisement), -70, 0)).isValidDevice());
        // Same as the accepted address except for the first octet, C0 instead of 00.
        assertFalse(BrivotecCheck.isValid(context, new ScanResult(adapter.getRemoteDevice("C0:0A:5C:01:02:03"),
                ScanRecord.parseFromBytes(advertisement), -70, 0)).isValidDevice());
    }

    @Test
    public void aWrongAccessKeyOrPasswordEndsTheDownloadAsFailed() throws Exception {
        brivotec.onCreate(context, true, callback);
        SimulatedBrivotecController keyed = new SimulatedBrivotecController(context, "00:0A:5C:10:20:41", 0);
        // This key differs from the token passed below only in its first byte, 00 against FF, so
        // the access check fails.
        keyed.accessKey = Utils.hexToBytes("00112233445566778899AABBCCDDEEFF");
        connect(keyed, SmartDeviceType.BrivotecPJBT, "FF112233445566778899AABBCCDDEEFF", "", "state complete=false connected=false failed=true");

        events.clear();
        SimulatedBrivotecController locked = new SimulatedBrivotecController(context, "00:0A:5C:10:20:42", 2);
        // The test expects this controller to reject "87654321", which also ends the attempt as
        // failed.
        connect(locked, SmartDeviceType.BrivotecIJBT, "", "87654321", "state complete=false connected=false failed=true");
        // Neither failed attempt leaves a download row.
        assertTrue(new SqLiteBrivotecModel().load(context, null).isEmpty());
    }

    @Test
    public void setsANewPasswordOnTheConnectedController() throws Exception {
        SimulatedBrivotecController controller = new SimulatedBrivotecController(context, "00:0A:5C:10:20:43", 3);
        // With false the wrapper leaves the controller connected, so the awaited state is
        // connected rather than complete.
        brivotec.onCreate(context, false, callback);
        connect(controller, SmartDeviceType.BrivotecIJBTM2, "", "12345678", "state complete=false connected=true failed=false");

        // No device is passed; the call acts on the controller that Connect left connected.
        brivotec.setNewPassword("24681357");
        pumpUntil("newPassword true");
        // The simulated controller now holds the new password.
        assertEquals("24681357", controller.password);
    }
}
