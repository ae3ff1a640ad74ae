/*
 * Feeds each SYOS frame parser an advertisement built by SyosBeacon.frame and checks the decoded
 * fields. frame() packs the int payload into bytes and wraps it with firmware version 42, the
 * fixed namespace, instance and MAC, encrypting it when a key is passed. KEYS gives the parsers a
 * key map that holds only KEY, for the namespace NS. Beacon, beacon v2, dongle, battery, node and
 * repeater frames are decoded. A separate test expects ParseException for a damaged CRC, a
 * different MAC, the wrong marker or a too-short payload.
 */
package com.jalbevel.blesdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.syos.SyosBeacon;

/** Each SYOS parser on advertisement frames built here (header, payload, crc, optional encryption). */
@RunWith(RobolectricTestRunner.class)
public class FrameParsersTest {
    private static final String MAC = "D4:01:02:03:04:05", NS = "1A2B", INSTANCE = "00C0DE";
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    /**
     * The manager is shared by every test and only read; getUserId is fixed at 0, as the app's own
     * setup does.
     */
    private static final EncryptionManager KEYS = new StaticKeyEncryptionManager(Collections.singletonMap(NS, KEY)) {
        @Override
        public long getUserId() {
            return 0;
        }
    };

    private static byte[] frame(int marker, byte[] key, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) bytes[i] = (byte) payload[i];
        // The arguments are marker, firmware version 42 (read back as getFirmwareVersion), history
        // flag false, namespace, instance, payload, MAC and key, where a null key leaves the frame
        // plain.
        return SyosBeacon.frame(marker, 42, false, NS, INSTANCE, bytes, MAC, key);
    }

    /** Battery 50, openings 1234 and 5.0 degrees in one int, avg/min/max 20/19/21, ranges 1..4, sequence 7. */
    private static final int[] BEACON = {50, 100, 0x20, 0x4D, 0, 0, -2, 2, 0x01, 0x20, 0, 0x03, 0x40, 0, 7};

    @Test
    public void beaconFramesDecodePlainAndEncrypted() throws Exception {
        // The same checks run once on a plain frame and once on a frame encrypted with KEY, so
        // decryption must restore exactly the plain payload.
        for (byte[] key : new byte[][] {null, KEY}) {
            BeaconFrame f = new BeaconFrameParser(KEYS).parse(frame(0xA3, key, BEACON), MAC, null);
            assertEquals(2030, f.getBatteryLevel());
            assertEquals(1234, f.getOpeningCount());
            assertEquals(5.0f, f.getTemperature(), 0.001f);
            assertEquals(19f, f.getTemperatureMin(), 0.001f);
            assertEquals(21f, f.getTemperatureMax(), 0.001f);
            assertEquals(1, f.getTempRange1());
            assertEquals(2, f.getTempRange2());
            assertEquals(3, f.getTempRange3());
            assertEquals(4, f.getTempRange4());
            assertEquals(7, f.getSequenceNumber());
            assertEquals(42, f.getFirmwareVersion());
            assertEquals(NS, f.getNamespaceId());
            assertEquals(INSTANCE, f.getInstanceId());
        }
        byte[] otherKey = "fedcba9876543210".getBytes();
        // A frame encrypted with a key that is not in KEYS still parses without throwing; it is
        // only marked as encrypted.
        BeaconFrame undecrypted = new BeaconFrameParser(KEYS).parse(frame(0xA3, otherKey, BEACON), MAC, null);
        assertTrue(undecrypted.isEncrypted());
    }

    @Test
    public void beaconV2DongleAndBatteryFramesDecode() throws Exception {
        // Flags 0x0F, then bit-packed: battery 50, temperature 100 (5.0), openings 1234, humidity 91 (45.5).
        BeaconFrameV2 v2 = new BeaconFrameV2Parser(KEYS).parse(frame(0xA6, null, 0x0F, 0, 50, 100, 0x20, 0x4D, 0, 91, 0, 0, 0, 0, 0, 0, 0), MAC, null);
        assertEquals(2030, v2.getBatteryLevel());
        assertEquals(5.0f, v2.getTemperature(), 0.001f);
        assertEquals(1234, v2.getOpeningCount());
        assertEquals(45.5f, v2.getHumidity(), 0.001f);

        // Alarms 0x21, status 0x05, setpoint 4.0 (active 2), differential 2.0, defrost 360/30/120,
        // defrost end 8.0 sharing a byte with evaporator -5.0, compressor delay 5, sequence 9.
        DongleFrame d = new DongleFrameParser(KEYS).parse(frame(0xA4, KEY, 0x21, 0x05, 40, 0x20, 16, 0x68, 0x01, 30, 120, 0, 80, 0xC0, 0xF9, 5, 9), MAC, null);
        assertTrue(d.isLowTemperatureAlarm() && d.isOpenDoorAlarm() && !d.isHighTemperatureAlarm());
        assertTrue(d.isCompressorStatus() && d.isOpenDoorStatus() && !d.isDefrostStatus());
        assertEquals(4.0f, d.getSetPointTemperature(), 0.001f);
        assertEquals(2, d.getActiveSetPoint());
        assertEquals(2.0f, d.getTemperatureDifferential(), 0.001f);
        assertEquals(360, d.getDefrostInterval());
        assertEquals(120, d.getDelayFirstDefrostAfterPowerOn());
        assertEquals(8.0f, d.getDefrostEndTemperature(), 0.001f);
        assertEquals(-5.0f, d.getCurrentEvaporatorTemperature(), 0.001f);
        assertEquals(9, d.getSequenceNumber());

        BatteryFrame b = new BatteryFrameParser(KEYS).parse(frame(0xA5, null, 50, 7), MAC, null);
        assertEquals(2030, b.getBatteryLevel());
        assertEquals(7, b.getSequenceNumber());
        // The same battery payload encrypted with KEY is rejected, so this parser accepts battery
        // frames only in plain form.
        assertThrows(ParseException.class, () -> new BatteryFrameParser(KEYS).parse(frame(0xA5, KEY, 50, 7), MAC, null));
    }

    @Test
    public void nodeAndRepeaterFramesDecode() throws Exception {
        // Openings 1234 and 5.0 degrees, LoRa joined at -64 dBm, SNR 5 on external power, RSSI chart,
        // battery 4000 mV and external 4300 mV sharing a byte, sequence 3.
        NodeFrame n = new NodeFrameParser(KEYS).parse(frame(0xB3, KEY, 100, 0x20, 0x4D, 0, 0x81, 25 << 3 | 1, 1, 2, 3, 4, 5, 0xD0, 0x47, 0x06, 3), MAC);
        assertEquals(1234, n.getOpeningCount());
        assertEquals(5.0f, n.getTemperature(), 0.001f);
        assertEquals(-64, n.getLoraRssi());
        assertEquals(5, n.getLoraSnr());
        assertEquals(NodeFrame.PowerState.EXT_POWER, n.getPowerState());
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, n.getRssiChart());
        assertEquals(4000, n.getBatteryVoltage());
        assertEquals(4300, n.getExtVoltage());

        // Battery 50, then two watched beacons: 1A2B/00C0DE configured (flags 0xA8), and one not
        // configured (0x50); the flag nibbles make sequence 0xA5.
        RepeaterFrame r = new RepeaterFrameParser(KEYS).parse(frame(0xC3, null, 50, 0x2B, 0x1A, 0xDE, 0xC0, 0x00, 0xA8, -70, 1, 2, 3, 4, 5, 0x50, -80), MAC);
        assertEquals(2030, r.getBatteryLevel());
        // Only the beacon flagged 0xA8 as configured is listed; the one flagged 0x50 is left out.
        assertEquals(1, r.getBeacons().length);
        assertEquals(INSTANCE, r.getBeacons()[0].getInstanceId());
        assertEquals(-70, r.getBeacons()[0].getRssi());
        // The high nibbles of the two flag bytes, 0xA from 0xA8 and 0x5 from 0x50, form the
        // sequence number 0xA5.
        assertEquals(0xA5, r.getSequenceNumber());
        // An encrypted repeater frame is rejected, even with the right key.
        assertThrows(ParseException.class, () -> new RepeaterFrameParser(KEYS).parse(frame(0xC3, KEY, new int[15]), MAC));
    }

    @Test
    public void framesWithABadCrcLengthOrMarkerAreRejected() {
        byte[] corrupt = frame(0xA3, null, BEACON);
        // The bit flips after the CRC was computed, so the CRC check must fail.
        corrupt[12] ^= 1;
        assertThrows(ParseException.class, () -> new BeaconFrameParser(KEYS).parse(corrupt, MAC, null));
        // The frame is intact but differs from the parse MAC in its last byte, and it must be
        // refused.
        assertThrows(ParseException.class, () -> new BeaconFrameParser(KEYS).parse(frame(0xA3, null, BEACON), "D4:01:02:03:04:06", null));
        // A dongle parser refuses a frame carrying the beacon marker 0xA3.
        assertThrows(ParseException.class, () -> new DongleFrameParser(KEYS).parse(frame(0xA3, null, BEACON), MAC, null));
        // A three-byte node payload is too short to decode.
        assertThrows(ParseException.class, () -> new NodeFrameParser(KEYS).parse(frame(0xB3, null, 1, 2, 3), MAC));
    }
}
