/*
 * Drives HistoryManager's history download end to end against a simulated SyosBeacon, through its
 * static callback list and its static encryption manager. Each test installs a key map with useKey
 * and builds a beacon holding records. It then calls download, which registers the Recorder,
 * starts downloadHistory on the beacon's scan result and runs the main looper before any
 * assertion. The Recorder keeps either the completed item list and JSON or the error and MAC, and
 * @After takes it off the shared list. The tests cover the time filter, an empty history, a wrong
 * key, an unknown namespace and how checkBLEPacket classifies adverts.
 */
package com.jalbevel.blesdk.beaconhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbevel.blesdk.utils.StaticKeyEncryptionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.syos.SyosBeacon;
import standin.syos.SyosBeacon.Record;

@RunWith(RobolectricTestRunner.class)
// The SDK on its own: the app's start (melreTiaApp) would set up the same shared state first.
@Config(application = android.app.Application.class)
public class HistoryManagerTest {
    private static final String MAC = "D4:01:02:03:04:05", NS = "1A2B";
    private static final byte[] KEY = "0123456789abcdef".getBytes(), OTHER_KEY = "fedcba9876543210".getBytes();
    /**
     * JUnit makes a new test instance per method, so each test starts with a Recorder whose fields
     * are all null.
     */
    private final Recorder recorder = new Recorder();

    /** The keys as SellaviaUtils.initEncryption installs them: a namespace map, user id 0. */
    private static void useKey(String namespace, byte[] key) {
        // setEncryptionManager replaces the manager for the whole of HistoryManager, so every test
        // calls useKey before it builds or downloads anything.
        HistoryManager.setEncryptionManager(new StaticKeyEncryptionManager(Collections.singletonMap(namespace, key)) {
            @Override
            public long getUserId() {
                return 0;
            }
        });
    }

    private static SyosBeacon beacon(Record... records) {
        SyosBeacon beacon = new SyosBeacon(MAC, NS, "00C0DE", KEY);
        for (Record r : records) beacon.addRecord(r);
        return beacon.attach();
    }

    private static Record record(int id, int seconds, float temperature, int doors) {
        // Besides the given temperature the record carries temperature - 0.5, + 1 and - 1; for
        // -1.5 these are -2.0, -0.5 and -2.5, and the first test reads -2.5 back as the minimum.
        return new Record(id, seconds, 900, temperature, temperature - 0.5f, temperature + 1, temperature - 1, doors, 2980);
    }

    /** As SellaviaUtils.Connect: a global callback, then downloadHistory from the last event time (ms). */
    private void download(SyosBeacon beacon, long fromMs) {
        HistoryManager.addCallback(recorder);
        HistoryManager.downloadHistory(RuntimeEnvironment.getApplication(), beacon.scanResult(), fromMs);
        // Runs everything queued on the main looper, so callbacks posted there have reached the
        // Recorder before the test checks it.
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void awaitEarlierAppStarts() throws InterruptedException {
        // An app started by an earlier test may still deliver its keys (SellaviaUtils.init) on the
        // main looper.
        Thread.sleep(50);
        // Running the queue now lets any such late key delivery happen before useKey, so it cannot
        // replace the key a test installs.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void removeCallback() {
        // The callback list is static and outlives the test; left registered, this Recorder would
        // also receive later tests' downloads.
        HistoryManager.removeCallback(recorder);
    }

    @Test
    public void downloadsTheBeaconHistory() throws Exception {
        useKey(NS, KEY);
        SyosBeacon beacon = beacon(record(1, 3600, 4.5f, 3), record(2, 7200, 5.0f, 8), record(3, 10800, -1.5f, 12));

        download(beacon, 0L);

        // With a start time of 0 every record qualifies, and the ids come back in record order.
        assertEquals(List.of(1, 2, 3), recorder.eventIds());
        HistoryItem last = recorder.items.get(2);
        assertEquals(10800, last.getRawTimestamp());
        assertEquals(-1.5f, last.getTemperatureLast(), 0.001f);
        assertEquals(-2.5f, last.getTemperatureMin(), 0.001f);
        assertEquals(12, last.getDoorEventCount());
        // epochMsOf turns the beacon's seconds counter (10800 here) into wall-clock milliseconds,
        // and the tolerance allows up to one second of difference.
        assertEquals(beacon.epochMsOf(10800), last.getTimestamp().getTime(), 1000);
        JSONObject json = new JSONObject(recorder.json);
        // The beacon was built with instance id "00C0DE", which the JSON reports as the cooler id.
        assertEquals("00C0DE", json.getJSONObject("InsCoolerInfo").getString("CoolerId"));
        assertEquals(3, json.getJSONArray("SCSCoolerEvent").length());
        // A complete download leaves the beacon flagged as read.
        assertTrue(beacon.isHistoryRead());
    }

    @Test
    public void downloadFromALastEventTimeReturnsOnlyLaterRecords() {
        useKey(NS, KEY);
        SyosBeacon beacon = beacon(record(1, 3600, 4.5f, 3), record(2, 7200, 5.0f, 8), record(3, 10800, 6f, 12));

        // 5400 s lies between record 1 at 3600 s and record 2 at 7200 s, so only records 2 and 3
        // are returned.
        download(beacon, beacon.epochMsOf(5400));

        assertEquals(List.of(2, 3), recorder.eventIds());
    }

    @Test
    public void anEmptyHistoryCompletesWithNoItems() {
        useKey(NS, KEY);

        download(beacon(), 0L);

        // An empty history still completes: the item list is empty rather than null, and no error
        // is reported.
        assertEquals(List.of(), recorder.eventIds());
        assertNull(recorder.error);
    }

    @Test
    public void aBeaconThatRefusesTheSignatureEndsInLoadError() {
        useKey(NS, OTHER_KEY);
        SyosBeacon beacon = beacon(record(1, 3600, 4.5f, 3));
        // The frames stay unencrypted while the manager holds OTHER_KEY instead of the beacon's
        // KEY.
        beacon.encryptFrames = false;

        download(beacon, 0L);

        // The load fails with this message, and onHistoryLoadComplete is never called, so items
        // stays null.
        assertEquals("Download error", recorder.error.getMessage());
        assertNull(recorder.items);
    }

    @Test
    public void anAdvertOfANamespaceWithoutKeyEndsInLoadError() {
        // The only key belongs to namespace FFFF, so the beacon's namespace 1A2B has none.
        useKey("FFFF", KEY);

        download(beacon(record(1, 3600, 4.5f, 3)), 0L);

        // The error is reported against the beacon's MAC.
        assertEquals(MAC, recorder.errorMac);
        assertNull(recorder.items);
    }

    @Test
    public void checkBLEPacketClassifiesScanResults() {
        useKey(NS, KEY);
        byte[] payload = {50, 0, 0, 0, 0, 0, -2, 2, 0, 0, 0, 0, 0, 0, 7};

        // The same valid advert is classified by its history-read flag alone: unread gives
        // newDataAvailable and read gives noNewData.
        assertEquals(PacketType.newDataAvailable, HistoryManager.checkBLEPacket(scan(false, payload, KEY)));
        assertEquals(PacketType.noNewData, HistoryManager.checkBLEPacket(scan(true, payload, KEY)));
        byte[] frame = SyosBeacon.frame(SyosBeacon.BEACON_MARKER, 1, false, NS, "00C0DE", payload, MAC, null);
        // Flipping a bit after the frame was built damages it, so it is no longer recognised as a
        // known beacon.
        frame[20] ^= 0x10;
        assertEquals(PacketType.unknownBeacon, HistoryManager.checkBLEPacket(SyosBeacon.scanResult(MAC, frame, -70)));
        // With the key map moved to another namespace, even an intact advert counts as an unknown
        // beacon, so classification depends on finding the namespace's key.
        useKey("FFFF", KEY);
        assertEquals(PacketType.unknownBeacon, HistoryManager.checkBLEPacket(scan(false, payload, KEY)));
    }

    private static android.bluetooth.le.ScanResult scan(boolean historyRead, byte[] payload, byte[] key) {
        return SyosBeacon.scanResult(MAC, SyosBeacon.frame(SyosBeacon.BEACON_MARKER, 1, historyRead, NS, "00C0DE", payload, MAC, key), -70);
    }

    /**
     * Each field stays null until its callback fires, which the tests check with assertNull; the
     * remaining callbacks are ignored.
     */
    private static class Recorder implements HistoryManager.Callback {
        ArrayList<HistoryItem> items;
        String json, errorMac;
        Exception error;

        List<Integer> eventIds() {
            // items must have been set by onHistoryLoadComplete first, or the loop below throws a
            // NullPointerException.
            List<Integer> ids = new ArrayList<>();
            for (HistoryItem item : items) ids.add(item.getEventId());
            return ids;
        }

        @Override public void onHistoryLoadComplete(String mac, ArrayList<HistoryItem> items, String json) {
            this.items = items;
            this.json = json;
        }
        @Override public void onLoadError(String mac, Exception error) {
            this.errorMac = mac;
            this.error = error;
        }
        @Override public void onLoadComplete(String mac) {}
        @Override public void onHistoryLoadProgress(String mac, int current, int pages) {}
        @Override public void onLogLoadProgress(String mac, int current, int pages) {}
        @Override public void onLogLoadComplete(String mac, ArrayList<LogItem> items, String json) {}
        @Override public void onFwUpdateEvent(String mac, String state, String msg) {}
        @Override public void onFwUpdateComplete(String mac, HistoryManager.DeviceInfo info) {}
        @Override public void onFwUpdateProgress(String mac, int percent) {}
        @Override public void onLogEvent(String mac, String msg) {}
    }
}
