/*
 * Drives the Brivotec BLE client against a SimulatedBrivotecController under Robolectric, through
 * connection, access, password and the read and write tasks. The host proxy answers the tasks'
 * questions from this test's fields and records each reported result by method name; connect
 * unlocks a device on top of it, and readLogs runs a log download and parses the file it reports.
 * Each test configures the controller, connects, then runs tasks synchronously through
 * doInBackground and checks result codes and the values the controller holds.
 */
package com.brivotec.carelbtlesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEManager;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecDeviceInfo;
import com.brivotec.carelbtlesdk.tasks.ReadLogTask;
import com.brivotec.carelbtlesdk.tasks.ReadRTCFailTask;
import com.brivotec.carelbtlesdk.tasks.ReadSetpointTask;
import com.brivotec.carelbtlesdk.tasks.ReadTempTask;
import com.brivotec.carelbtlesdk.tasks.ReadTimestampTask;
import com.brivotec.carelbtlesdk.tasks.ReadTimezoneTask;
import com.brivotec.carelbtlesdk.tasks.RefreshEEPROMTask;
import com.brivotec.carelbtlesdk.tasks.ResetLogsTask;
import com.brivotec.carelbtlesdk.tasks.WriteNewPasswordTask;
import com.brivotec.carelbtlesdk.tasks.WriteSetpointTask;
import com.brivotec.carelbtlesdk.tasks.WriteTimestampTask;
import com.brivotec.carelbtlesdk.tasks.WriteTimezoneTask;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;
import com.zendeto.androidlelibrary.config.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import standin.brivotec.SimulatedBrivotecController;

@RunWith(RobolectricTestRunner.class)
public class BrivotecControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BrivotecDeviceAccess access = new BrivotecDeviceAccess();
    /**
     * Arguments of the latest call to each reporting method, by method name; a later call of the
     * same name replaces the earlier entry.
     */
    private final Map<String, Object[]> reports = new ConcurrentHashMap<>();
    /**
     * Read by the proxy at call time, so tasks made after connect see the device it set up.
     */
    private BrivotecBLEDevice device;
    /** The host side as the wrapper plays it: every operation is wanted, results are recorded. */
    private final BrivotecBLEStatusListener host = (BrivotecBLEStatusListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{BrivotecBLEStatusListener.class}, (proxy, m, args) -> {
                switch (m.getName()) {
                    case "getContext": return context;
                    case "getStorgePath": return context.getFilesDir().getPath();
                    case "getBrivotecDeviceAccess": return access;
                    case "getDevice": return device;
                    default:
                        if (m.getName().startsWith("is")) return true;
                        // Only calls with arguments are recorded; calls without any return null
                        // and leave no trace.
                        if (args != null) reports.put(m.getName(), args);
                        return null;
                }
            });

    /** Connects as the wrapper does (bond removal, GATT, MTU, discovery, RX notifications) and sends the access key. */
    private int connect(SimulatedBrivotecController controller, String token) throws Exception {
        // The access object is shared with the host proxy, so the type and token set here are what
        // enableOperations later sends.
        access.setDeviceType(controller.deviceType);
        access.setAccessToken(token);
        device = new BrivotecBLEDevice();
        device.setDevice(controller.device);
        device.setBrivotecBLEManager(new BrivotecBLEManager(context, new BrivotecBLEListener() {
            @Override public void onSupportedDeviceConnected(BrivotecBLEDevice d) { d.setStatus(BluetoothProfile.STATE_CONNECTED); }
            @Override public void onDeviceDisconnected(BrivotecBLEDevice d) { d.setStatus(1); }
        }, host));
        assertTrue(device.connect(5000));
        // Idles the Robolectric main looper in steps of 500 ms, at most 10 times, so the
        // connection gets up to 5 s to report STATE_CONNECTED through the listener.
        for (int i = 0; i < 10 && device.getStatus() != BluetoothProfile.STATE_CONNECTED; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(device.enableLocalRXNotif() && device.enableRemoteRXNotif());
        ShadowLooper.idleMainLooper();
        // Returns only the code from enableOperations' pair; the tests compare it with the code
        // the controller should give for that key.
        return device.enableOperations(access).first;
    }

    /** A PJ small-controller sample: door short, door long, compressor, light, temperature (tenths), mode. */
    private static byte[] sample(int tenths) {
        // Only bytes 8 and 9 are set, as a little-endian short: sample(45) puts 45, 0 there and
        // sample(-15) puts 0xF1, 0xFF; every other byte stays zero.
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort(8, (short) tenths).array();
    }

    private JSONArray readLogs(String state) throws Exception {
        // Runs the download on this thread, so its report is already recorded when doInBackground
        // returns; state is null for a first download.
        new ReadLogTask(host, access, true, true, false, state).doInBackground();
        Object[] result = reports.get("setReadLogTaskResponse");
        assertEquals(true, result[0]);
        // The reported arguments give the outcome flag first and the path of the written JSON file
        // fourth; the file's Log array is returned.
        return new JSONObject(new String(Files.readAllBytes(Paths.get((String) result[3])))).getJSONArray("Log");
    }

    @Test
    public void connectsWithKeyAndPasswordAndDownloadsTheLogsItHolds() throws Exception {
        SimulatedBrivotecController controller = new SimulatedBrivotecController(context, "00:0A:5C:10:20:30", 1);
        // Samples are 3600 s apart starting at 1699999200, so the three samples below are stamped
        // at the start, one hour and two hours later.
        controller.addPeriodicLog(1, 12, 100, 3600, 1699999200); // hourly, as the controller logs
        controller.recordSample(1, sample(45));
        controller.recordSample(1, sample(50));
        controller.recordSample(1, sample(-15));
        controller.addEventLog(1, 2, 10);
        controller.recordEvent(1, 1700000300, new byte[]{30, 0});

        // With an empty token the controller answers 1000, and setPassword then gives 1040, the
        // codes each log download in this class starts from.
        assertEquals(1000, connect(controller, ""));
        assertEquals(1040, (int) device.setPassword("12345678", 5000).first);
        JSONArray logs = readLogs(null);

        assertEquals("0011223344556677", logs.getJSONObject(0).getString("UID"));
        JSONArray rows = logs.getJSONObject(0).getJSONArray("Data");
        assertEquals(3, rows.length());
        // The first row carries the log's start time and the third the start plus 7200 s, two
        // intervals later.
        assertEquals("2023-11-14 22:00:00", rows.getJSONObject(0).getString("T"));
        assertEquals("2023-11-15 00:00:00", rows.getJSONObject(2).getString("T"));
        // Temperatures come back as tenths divided by ten: 45 gives 4.5 and -15 gives -1.5.
        assertEquals("4.5", rows.getJSONObject(0).getJSONObject("C").getString("TEMP"));
        assertEquals("-1.5", rows.getJSONObject(2).getJSONObject("C").getString("TEMP"));
        // The second Log entry is the event log; its first event, at 1700000300, lies 1100 s after
        // the periodic log's start, which the 18 min 20 s past the hour in DT reflects.
        JSONObject event = logs.getJSONObject(1).getJSONArray("C").getJSONObject(0);
        assertEquals("2023-11-14 22:18:20", event.getString("DT"));
        assertEquals("3.0", event.getString("St"));

        // The next download starts after the last sample already read.
        controller.recordSample(1, sample(60));
        // The fifth reported argument is the state handed to the next download, so only the sample
        // recorded after the first read comes back, stamped three hours after the start.
        rows = readLogs((String) reports.get("setReadLogTaskResponse")[4]).getJSONObject(0).getJSONArray("Data");
        assertEquals(1, rows.length());
        assertEquals("2023-11-15 01:00:00", rows.getJSONObject(0).getString("T"));
        assertEquals("6.0", rows.getJSONObject(0).getJSONObject("C").getString("TEMP"));
    }

    @Test
    public void moreNewSamplesThanTheLogHoldsAreReadInFull() throws Exception {
        SimulatedBrivotecController controller = new SimulatedBrivotecController(context, "00:0A:5C:10:20:30", 1);
        // Same layout as the first test but with 4 where that one sets 100; the expected rows show
        // the log then keeps 4 samples.
        controller.addPeriodicLog(1, 12, 4, 3600, 1699999200);
        for (int tenths = 10; tenths <= 50; tenths += 10) controller.recordSample(1, sample(tenths));
        assertEquals(1000, connect(controller, ""));
        assertEquals(1040, (int) device.setPassword("12345678", 5000).first);
        readLogs(null);

        for (int tenths = 60; tenths <= 100; tenths += 10) controller.recordSample(1, sample(tenths));
        // Five new samples, 6.0 to 10.0, went into a log keeping 4, so 6.0 is gone and the
        // download returns the 4 still held, 7.0 to 10.0.
        JSONArray rows = readLogs((String) reports.get("setReadLogTaskResponse")[4]).getJSONObject(0).getJSONArray("Data");
        assertEquals(4, rows.length());
        assertEquals("7.0", rows.getJSONObject(0).getJSONObject("C").getString("TEMP"));
        assertEquals("10.0", rows.getJSONObject(3).getJSONObject("C").getString("TEMP"));
    }

    @Test
    public void aWrongAccessKeyOrPasswordLeavesTheControllerLocked() throws Exception {
        SimulatedBrivotecController controller = new SimulatedBrivotecController(context, "00:0A:5C:10:20:31", 3);
        // The controller's key differs from the first token passed below only in its first byte.
        controller.accessKey = Utils.hexToBytes("00112233445566778899AABBCCDDEEFF");

        // A mismatched key gives 1001, and getDeviceInfo then answers 1073 while the controller
        // stays locked.
        assertEquals(1001, connect(controller, "FF112233445566778899AABBCCDDEEFF"));
        assertEquals(1073, (int) device.getDeviceInfo().first);
        // The controller's own key, written as colon-separated byte pairs, is accepted:
        // enableOperations returns 1000.
        access.setAccessToken("00:11:22:33:44:55:66:77:88:99:AA:BB:CC:DD:EE:FF");
        assertEquals(1000, (int) device.enableOperations(access).first);
        // A wrong password gives 1041 and leaves getDeviceInfo at 1073; the right one gives 1040
        // and getDeviceInfo moves to 1072.
        assertEquals(1041, (int) device.setPassword("wrong", 5000).first);
        assertEquals(1073, (int) device.getDeviceInfo().first);
        assertEquals(1040, (int) device.setPassword("12345678", 5000).first);
        assertEquals(1072, (int) device.getDeviceInfo().first);

        // Run after unlocking, the task changes the controller's stored password to the new value.
        assertEquals(1050, (int) new WriteNewPasswordTask(host, "24681357").doInBackground().first);
        assertEquals("24681357", controller.password);
    }

    @Test
    public void pjControllerOperations() throws Exception {
        SimulatedBrivotecController controller = new SimulatedBrivotecController(context, "00:0A:5C:10:20:32", 0);
        controller.temperatureTenths = -35;
        controller.rtcFail = true;
        assertEquals(1000, connect(controller, ""));

        // Each task returns a pair of a code and, where it reads, the value; ReadTempTask gives
        // 800 with -3.5 from the controller's -35 tenths.
        assertEquals(new Pair<>(800, -3.5f), new ReadTempTask(host).doInBackground());
        assertEquals(600, (int) new WriteSetpointTask(host, "2.5").doInBackground().first);
        assertEquals(new Pair<>(700, 2.5f), new ReadSetpointTask(host).doInBackground());
        assertEquals(400, (int) new WriteTimestampTask(host, 1700000000).doInBackground().first);
        assertEquals(500, (int) new ReadTimestampTask(host).doInBackground().first);
        // Only an upper bound is checked: the controller's clock may be at most 2 s past the
        // written time when read.
        assertTrue(controller.clock() - 1700000000 <= 2);
        assertEquals(100, (int) new WriteTimezoneTask(host, "CET").doInBackground().first);
        assertEquals(new Pair<>(200, "CET"), new ReadTimezoneTask(host).doInBackground());
        assertEquals(1020, (int) new RefreshEEPROMTask(host).doInBackground().first);
        assertEquals(1, controller.eepromCommits);
        // A log is added first so the reset has something to clear; logCount then drops to 0.
        controller.addPeriodicLog(1, 34, 10, 600, 1700000000);
        assertEquals(1030, (int) new ResetLogsTask(host).doInBackground().first);
        assertEquals(0, controller.logCount());
        // With rtcFail set, the read gives 550 and the two bytes 0, 1.
        Pair<Integer, byte[]> rtc = new ReadRTCFailTask(host).doInBackground();
        assertEquals(550, (int) rtc.first);
        assertArrayEquals(new byte[]{0, 1}, rtc.second);
        assertEquals(new Pair<>(1080, "5B1"), device.getPjversion(5000));
        BrivotecDeviceInfo info = device.getDeviceInfo().second;
        // The PJ reports firmware type 0x0101; the IJ test below expects 0x0201.
        assertEquals(0x0101, info.getFw_type());
        assertEquals(controller.projectGuid.toString(), info.getPrj_guid());
        assertEquals(7, info.getPrj_ver());
    }

    @Test
    public void ijControllerOperations() throws Exception {
        SimulatedBrivotecController controller = new SimulatedBrivotecController(context, "00:0A:5C:10:20:33", 2);
        controller.temperatureTenths = 72;
        assertEquals(1000, connect(controller, ""));
        // Unlike the PJ test, this one sets the password before any operation.
        assertEquals(1040, (int) device.setPassword("12345678", 5000).first);

        assertEquals(new Pair<>(800, 7.2f), new ReadTempTask(host).doInBackground());
        assertEquals(600, (int) new WriteSetpointTask(host, "-1.5").doInBackground().first);
        assertEquals(new Pair<>(700, -1.5f), new ReadSetpointTask(host).doInBackground());
        assertEquals(400, (int) new WriteTimestampTask(host, 1700000000).doInBackground().first);
        // Here the read value itself, the pair's second element, is compared with the written
        // time.
        assertTrue(new ReadTimestampTask(host).doInBackground().second - 1700000000 <= 2);
        assertEquals(100, (int) new WriteTimezoneTask(host, "UTC").doInBackground().first);
        assertEquals("UTC", controller.timezone());
        assertEquals(new Pair<>(200, "UTC"), new ReadTimezoneTask(host).doInBackground());
        // The IJ keeps no EEPROM command, log reset or RTC-fail register.
        assertEquals(1020, (int) new RefreshEEPROMTask(host).doInBackground().first);
        assertEquals(1030, (int) new ResetLogsTask(host).doInBackground().first);
        // RTC-fail gives 551 here where the PJ gave 550.
        assertEquals(551, (int) new ReadRTCFailTask(host).doInBackground().first);
        assertEquals(0x0201, device.getDeviceInfo().second.getFw_type());
    }
}
