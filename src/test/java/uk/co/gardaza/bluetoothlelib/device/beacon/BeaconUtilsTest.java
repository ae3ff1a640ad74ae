/*
 * Checks BeaconUtils.getBeaconType and IBeaconDevice on advertisements built by a helper. A
 * manufacturer frame shaped like an iBeacon is accepted whatever its company id. Other frame
 * types, raw data that is too short, and advertisements with no manufacturer data are all
 * rejected.
 */
package uk.co.gardaza.bluetoothlelib.device.beacon;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;

@RunWith(RobolectricTestRunner.class)
public class BeaconUtilsTest {
    private static final BluetoothDevice DEVICE = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");

    /** Flags, then manufacturer data of the given company: type 0x02, length 0x15, UUID, major 7, minor 258, power -59. */
    private static byte[] advertisement(int company, int frameType) {
        byte[] adv = new byte[3 + 27];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;
        // The length 26 covers the type byte, the two company bytes and 23 data bytes; the company
        // is little-endian, so 0x0059 is written as 0x59, 0x00.
        adv[3] = 26; adv[4] = (byte) 0xFF; adv[5] = (byte) company; adv[6] = (byte) (company >> 8);
        adv[7] = (byte) frameType; adv[8] = 0x15;
        // UUID bytes A0 through AF, read back as a0a1a2a3-a4a5-a6a7-a8a9-aaabacadaeaf.
        for (int i = 0; i < 16; i++) adv[9 + i] = (byte) (0xA0 + i);
        // Major bytes 0, 7 give 7; minor bytes 1, 2 give 1 × 256 + 2 = 258; the last byte is the
        // calibrated power.
        adv[25] = 0; adv[26] = 7; adv[27] = 1; adv[28] = 2; adv[29] = (byte) -59;
        return adv;
    }

    @Test
    public void anIBeaconFrameOfAnyCompanyIsAnIBeaconWithItsFields() {
        // The RSSI of -59 equals the calibrated power, which is why the accuracy is expected to be
        // exactly 1.0.
        BluetoothLeDevice device = new BluetoothLeDevice(DEVICE, -59, advertisement(0x0059, 0x02), 0);

        assertEquals(BeaconType.IBEACON, BeaconUtils.getBeaconType(device));
        IBeaconDevice beacon = new IBeaconDevice(device);
        assertEquals("a0a1a2a3-a4a5-a6a7-a8a9-aaabacadaeaf", beacon.getUUID());
        assertEquals(7, beacon.getMajor());
        assertEquals(258, beacon.getMinor());
        assertEquals(-59, beacon.getCalibratedTxPower());
        assertEquals(1.0, beacon.getAccuracy(), 1e-9);
    }

    @Test
    public void otherOrShortManufacturerDataOrNoneIsNotABeacon() {
        // Frame type 0x03 instead of 0x02, with everything else the same.
        assertEquals(BeaconType.NOT_A_BEACON, BeaconUtils.getBeaconType(new BluetoothLeDevice(DEVICE, -60, advertisement(0x004C, 0x03), 0)));
        // Only four bytes: the header with no UUID, major, minor or power.
        assertEquals(BeaconType.NOT_A_BEACON, BeaconUtils.getBeaconType(new byte[]{0x4C, 0x00, 0x02, 0x15}));
        // Flags only, with no manufacturer data at all.
        assertEquals(BeaconType.NOT_A_BEACON, BeaconUtils.getBeaconType(new BluetoothLeDevice(DEVICE, -60, new byte[]{2, 0x01, 0x06}, 0)));
    }
}
