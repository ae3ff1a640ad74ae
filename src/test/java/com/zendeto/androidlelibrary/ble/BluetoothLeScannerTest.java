/*
 * Drives BluetoothLeScanner against Robolectric's shadow LE scanner. Each test queues platform
 * ScanResults and starts a scan, then ends it one of three ways: by letting the scan timer run, by
 * stopping it, or by dropping it. It then checks what the ScannerCallback captured. The callback
 * fills the found map per device, keeps the final BluetoothLeDeviceStore and releases the latch on
 * finish, so assertions on the store must come after the latch is awaited. The adapter is switched
 * on before each test and the shared SQLite helper is closed after it.
 */
package com.zendeto.androidlelibrary.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.brivotec.SimulatedBrivotecController;
import standin.nexo.NexoDevice;
import standin.syos.SyosBeacon;

/** A scan as the app runs it: the platform scanner, LeScanParser per result, OtherDeviceCheck. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeScannerTest {
    /**
     * KETTLE belongs to none of the simulated device families; the tests expect it to end up
     * neither found nor a ghost.
     */
    private static final String SYOS = "D4:0A:0B:0C:0D:0E", BRIVOTEC = "00:0A:5C:10:20:40", NEXO = "E0:11:22:33:44:55",
            KETTLE = "C8:11:22:33:44:55";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Keyed by address, so a device reported more than once is counted once in the size checks.
     */
    private final Map<String, SmartDevice> found = new ConcurrentHashMap<>();
    /**
     * A count of one: only the first onScanFinished releases it, and later finishes are not
     * observed.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private ShadowBluetoothLeScanner platform;
    private BluetoothLeDeviceStore finishedStore;
    /**
     * Stays 0 unless onScanFailed runs.
     */
    private int failure;
    private final BluetoothLeScanner scanner = new BluetoothLeScanner("test", context, ScanType.WhitelistDevices, true, new ScannerCallback() {
        public void onScanFailed(int errorCode) {
            failure = errorCode;
        }

        public void onDeviceFound(BluetoothLeScanner s, BluetoothLeDeviceStore store, SmartDevice device, Context c, boolean isBonded, SmartDeviceModel model) {
            found.put(device.getAddress(), device);
        }

        public void onScanFinished(BluetoothLeScanner s, BluetoothLeDeviceStore store, Context c, boolean isBonded) {
            finishedStore = store;
            finished.countDown();
        }
    });

    @Before
    public void bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Results are queued on this shadow of the adapter's LE scanner, and the scanner's
        // registered platform callbacks are read back from it.
        platform = shadowOf(adapter.getBluetoothLeScanner());
    }

    @After
    public void release() {
        SQLiteHelper.onDestroy();
    }

    private static ScanResult kettle() {
        // A flags element and then a name element "Kettle", with no vendor data that any family
        // check could match.
        byte[] adv = {2, 0x01, 0x06, 7, 0x09, 'K', 'e', 't', 't', 'l', 'e'};
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KETTLE), ScanRecord.parseFromBytes(adv), -50, 0);
    }

    private static ScanResult syos(boolean encrypted) {
        // The encrypted beacon gets a 16-byte key and encrypted frames; the plain one gets
        // neither.
        SyosBeacon beacon = new SyosBeacon(SYOS, "5E11", "00BEEF", encrypted ? new byte[16] : null);
        beacon.encryptFrames = encrypted;
        return beacon.scanResult();
    }

    @Test
    public void aScanFindsEachFamilyWithItsTypeAndIgnoresAnUnknownDevice() throws Exception {
        platform.addScanResult(syos(false));
        platform.addScanResult(new SimulatedBrivotecController(context, BRIVOTEC, 1).scanResult(-70));
        platform.addScanResult(new NexoDevice(NEXO, "NX0001234").scanResult(-65));
        platform.addScanResult(kettle());

        assertTrue(scanner.startScanDevice());
        // Advances the main looper by the configured scan time so the scanner's own timer ends the
        // scan and reports the finish.
        ShadowLooper.idleMainLooper(DPreferences.getScanTime(context), TimeUnit.SECONDS);
        assertTrue(finished.await(10, TimeUnit.SECONDS));

        // Three of the four queued results: the kettle is not reported.
        assertEquals(3, found.size());
        assertEquals(SmartDevice.BLETYPE.SYOS_DEVICE, found.get(SYOS).getBLEType());
        assertEquals(SmartDevice.BLETYPE.BRIVOTEC_DEVICE, found.get(BRIVOTEC).getBLEType());
        assertEquals(SmartDevice.BLETYPE.DORDELIX_DEVICE, found.get(NEXO).getBLEType());
        // The Nexo device is typed as a Dordelix device, and its id is the serial the simulated
        // device was built with.
        assertEquals("NX0001234", found.get(NEXO).getOtherDeviceModel().getDordelixDeviceModel().getDordelixId());
        assertNull(finishedStore.getSmartDevice(KETTLE));
        assertNull(finishedStore.getGhostSmartDevice(KETTLE));
        // An empty list shows the scanner unregistered its platform callback when the scan ended.
        assertTrue(platform.getScanCallbacks().isEmpty());
    }

    /** A beacon whose frames no installed key reads is a ghost; a device below the RSSI range is dropped. */
    @Test
    public void aRefusedDeviceIsAGhostAndAWeakOneIsIgnored() throws Exception {
        // With the range set to -80, the Brivotec result at -85 is dropped entirely rather than
        // kept as a ghost.
        DPreferences.setRSSISignalRange(context, -80);
        platform.addScanResult(syos(true));
        platform.addScanResult(new SimulatedBrivotecController(context, BRIVOTEC, 1).scanResult(-85));

        assertTrue(scanner.startScanDevice());
        // Stopping by hand reports onScanFinished without the looper being idled, so the latch can
        // be awaited directly.
        scanner.stopScanDevice();
        assertTrue(finished.await(10, TimeUnit.SECONDS));

        assertTrue(found.isEmpty());
        assertNull(finishedStore.getSmartDevice(SYOS));
        // The refused beacon is kept only in the ghost list, still typed as a Syos device.
        assertEquals(SmartDevice.BLETYPE.SYOS_DEVICE, finishedStore.getGhostSmartDevice(SYOS).getBLEType());
        assertNull(finishedStore.getGhostSmartDevice(BRIVOTEC));
    }

    @Test
    public void aDroppedOrFailedScanReportsNoFinish() throws Exception {
        assertTrue(scanner.startScanDevice());
        // Stops without the finish callback; idling past the scan time then shows that the timer
        // does not report a finish either.
        scanner.stopScanDeviceWithoutCallback();
        ShadowLooper.idleMainLooper(DPreferences.getScanTime(context) + 1, TimeUnit.SECONDS);
        // Nothing is left that could release the latch, so a short wait suffices.
        assertFalse(finished.await(200, TimeUnit.MILLISECONDS));
        assertTrue(platform.getScanCallbacks().isEmpty());

        // With the adapter off, the start returns false and reports the internal-error code
        // through onScanFailed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(scanner.startScanDevice());
        assertEquals(ScanCallback.SCAN_FAILED_INTERNAL_ERROR, failure);
    }
}
