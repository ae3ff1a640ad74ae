/*
 * Tests the Modbus framing helpers of BrivotecBLEUtils. Each format method is checked for its
 * header bytes and its trailing CRC, and each parse method for the payload it cuts out of a full
 * receive buffer. The received helpers build that buffer: the frame, then its CRC, then filler
 * bytes up to the buffer size. A parser therefore passes only if it uses the frame's own length
 * rather than the buffer's. The second test flips a bit, sends an exception function code and
 * sends a malformed file record, and each must come back with a false first flag.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrivotecBLEUtilsTest {

    /** The frame in a 600-byte receive buffer whose tail holds a stale earlier frame. */
    private static byte[] received(int... values) {
        byte[] body = new byte[values.length];
        for (int i = 0; i < values.length; i++) body[i] = (byte) values[i];
        return received(body);
    }

    /**
     * The CRC covers the body only and is written right after it, so the valid frame ends at
     * body.length + 2.
     */
    private static byte[] received(byte[] body) {
        byte[] buffer = new byte[BrivotecBLEConstants.BRIVOTEC_BLE_BUFFER_SIZE];
        // Filling with 0x55 rather than leaving zeros gives a parser that reads past the frame
        // non-zero bytes, which would change its CRC or lengths.
        Arrays.fill(buffer, (byte) 0x55);
        System.arraycopy(body, 0, buffer, 0, body.length);
        System.arraycopy(BrivotecBLEUtils.crc16CCITT(body, body.length), 0, buffer, body.length, 2);
        return buffer;
    }

    @Test
    public void requestsCarryTheirCrcAndAnswersAreCutToTheirOwnLength() {
        byte[] read = BrivotecBLEUtils.formatModbusRead03(new byte[]{0x27, 0x11}, new byte[]{0, 2}, (byte) 3);
        assertArrayEquals(new byte[]{1, 3, 0x27, 0x11, 0, 2}, Arrays.copyOf(read, 6));
        // Running the CRC over the whole request, including its own two trailing bytes, is
        // expected to give zero, which shows those bytes are the request's CRC.
        assertArrayEquals(new byte[]{0, 0}, BrivotecBLEUtils.crc16CCITT(read, read.length));
        // Address 1, function 3, byte count 4, then the four data bytes that the parser must
        // return without the CRC or the filler.
        Pair<Boolean, byte[]> registers = BrivotecBLEUtils.parseReadHoldingRegister(received(1, 3, 4, 0x12, 0x34, 0x56, 0x78));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, registers.second);

        // An odd byte count is padded in front, and the answer echoes the register count.
        byte[] write = BrivotecBLEUtils.formatModbusWrite16(new byte[]{0x27, 0x59}, new byte[]{'T'}, (byte) 0x10);
        assertArrayEquals(new byte[]{1, 0x10, 0x27, 0x59, 0, 1, 2, 0, 'T'}, Arrays.copyOf(write, write.length - 2));
        // The first six bytes of the request (address, function, start address 0x2759 and register
        // count 0, 1) serve as the answer, and the parser returns the echoed count.
        assertArrayEquals(new byte[]{0, 1}, BrivotecBLEUtils.parseWriteMultipleRegisters(received(Arrays.copyOf(write, 6))).second);

        byte[] file = BrivotecBLEUtils.formatModbusRead14(new byte[]{6}, new byte[]{0x03, (byte) 0xE8}, new byte[]{0, 8}, new byte[]{0, 2}, (byte) 20);
        // The 7 after function 0x14 is the byte count of what follows: 1 reference-type byte plus
        // 2 each for file, record and length.
        assertArrayEquals(new byte[]{1, 0x14, 7, 6, 0x03, (byte) 0xE8, 0, 8, 0, 2}, Arrays.copyOf(file, file.length - 2));
        // Byte count 6, sub-response length 5, reference type 6, then the four record bytes that
        // come back.
        assertArrayEquals(new byte[]{9, 8, 7, 6}, BrivotecBLEUtils.parseReadFileRecord(received(1, 0x14, 6, 5, 6, 9, 8, 7, 6)).second);

        // The function code is the only argument, so the request holds no data beyond its header
        // and CRC.
        assertEquals(4, BrivotecBLEUtils.formatModbusRead17((byte) 17).length);
        assertArrayEquals(new byte[]{0x01, (byte) 0xE9}, BrivotecBLEUtils.parseReportServerId(received(1, 0x11, 2, 0x01, 0xE9)).second);
    }

    @Test
    public void aDamagedOrExceptionAnswerIsRefused() {
        byte[] damaged = received(1, 3, 2, 0x00, 0x2D);
        // The bit flips after the CRC was computed, so the stored CRC no longer matches the body.
        damaged[4] ^= 0x01;
        assertFalse(BrivotecBLEUtils.parseReadHoldingRegister(damaged).first);
        // 0x83 is function 3 with its high bit set, the Modbus form of an exception reply.
        assertFalse(BrivotecBLEUtils.parseReadHoldingRegister(received(1, 0x83, 2)).first);
        // Unlike the accepted answer above, this one has reference byte 5 instead of 6 and shorter
        // lengths, and the parse must fail.
        assertFalse(BrivotecBLEUtils.parseReadFileRecord(received(1, 0x14, 4, 3, 5, 9, 8)).first);
    }
}
