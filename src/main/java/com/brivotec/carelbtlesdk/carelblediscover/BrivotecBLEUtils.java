/*
 * Builds and checks the Modbus frames exchanged with the controller. The formatters fill a body
 * and hand it to frame, which puts the fixed address and the function in front and the CRC behind;
 * formatModbusWrite71 builds its own header around a caller-given address. Each parser first lets
 * frameLength size the frame from its header, then validFrame recomputes the CRC over that many
 * bytes, and only then copies the payload out. On any mismatch a parser answers a Pair of false
 * and null.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Modbus frame helpers: request formatters, response parsers and the frame CRC.
 * A frame is [address][function][...][CRC16 high][CRC16 low]. The parsers receive the whole
 * receive buffer, so each one takes the frame's length from its own header.
 */
public final class BrivotecBLEUtils {

    /**
     * Static helpers only; no instances.
     */
    private BrivotecBLEUtils() {
    }

    /**
     * A null or empty array gives "", and each byte gives two upper-case digits, so {0x0A, (byte)
     * 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // A negative Byte is formatted as its unsigned 8-bit value, so (byte) 0xFF gives
                // "FF" and never a longer string.
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    /**
     * The 8-byte controller id as 16 hex digits.
     */
    public static String longToHex(long value) {
        // Negative values print as two's complement, so -1 gives sixteen F digits.
        return String.format("%016X", value);
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, initial 0xFFFF, no final xor) over the first len bytes,
     * high byte first as carried on the wire; a block followed by its own CRC gives {0, 0}.
     */
    public static byte[] crc16CCITT(byte[] buf, int len) {
        // The register is never masked to 16 bits.
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            // This is harmless because each byte is xored into bits 8–15 and the shifts only move
            // bits upward, so nothing above bit 15 can reach the low 16 bits that the test and the
            // two byte casts read.
            crc ^= (buf[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }

    /**
     * The three read formatters are the same, and the function byte decides the request. Each
     * gives 8 bytes: address, function, start high and low, quantity high and low, and the CRC.
     * Only the first two bytes of start and quantity are used.
     */
    public static byte[] formatModbusRead01(byte[] start, byte[] quantity, byte function) {
        return formatRead(start, quantity, function);
    }

    public static byte[] formatModbusRead03(byte[] start, byte[] quantity, byte function) {
        return formatRead(start, quantity, function);
    }

    public static byte[] formatModbusRead04(byte[] start, byte[] quantity, byte function) {
        return formatRead(start, quantity, function);
    }

    /**
     * This is the same 8-byte layout, with the coil address and its value in place of start and
     * quantity.
     */
    public static byte[] formatModbusWrite05(byte[] coil, byte[] value, byte function) {
        return frame(function, coil[0], coil[1], value[0], value[1]);
    }

    /**
     * Odd data is padded with a leading zero byte, so a single byte is the register's low byte.
     */
    public static byte[] formatModbusWrite16(byte[] start, byte[] data, byte function) {
        // Rounds up, so 3 data bytes give 2 registers.
        int registers = (data.length + 1) / 2;
        // The body holds start (2 bytes), register count (2), byte count (1) and the register
        // data. With 3 data bytes it is 9 bytes, and the frame is 13.
        byte[] body = new byte[5 + registers * 2];
        body[0] = start[0];
        body[1] = start[1];
        body[2] = (byte) (registers >> 8);
        body[3] = (byte) registers;
        body[4] = (byte) (registers * 2);
        // The data is right-aligned. With 9 body bytes and 3 data bytes it starts at index 6,
        // which leaves body[5] as the zero pad.
        System.arraycopy(data, 0, body, body.length - data.length, data.length);
        return frame(function, body);
    }

    public static byte[] formatModbusRead17(byte function) {
        // With an empty body the frame is 4 bytes: address, function and CRC.
        return frame(function);
    }

    /**
     * One sub-request: [byte count 7][reference type][file][record][record length in words].
     */
    public static byte[] formatModbusRead14(byte[] refType, byte[] file, byte[] record, byte[] words, byte function) {
        // Only the first byte of refType is used. The frame is 12 bytes.
        return frame(function, (byte) 7, refType[0], file[0], file[1], record[0], record[1], words[0], words[1]);
    }

    /**
     * Function 71 request: [address][71][operation] followed by the operation's payload, the data
     * for the data-carrying operations, [address4][flags][data] for a flash segment, or the single
     * instruction byte. The parameters that no caller fills are left unused.
     */
    public static byte[] formatModbusWrite71(byte address, byte operation, byte[] unused3, byte[] unused4, byte[] unused5,
                                             byte[] unused6, byte[] data, byte[] flashAddress, Byte flags, byte[] flashData,
                                             byte[] unused11, Byte instruction, byte[] unused13, byte[] unused14) {
        // The optional parts are appended in a fixed order (data, flash address, flags, flash
        // data, instruction). Nulls are skipped, so the receiver tells the parts apart only by the
        // operation byte.
        byte[] body = new byte[]{operation};
        if (data != null) {
            body = concat(body, data);
        }
        if (flashAddress != null) {
            body = concat(body, flashAddress);
        }
        if (flags != null) {
            body = concat(body, new byte[]{flags});
        }
        if (flashData != null) {
            body = concat(body, flashData);
        }
        if (instruction != null) {
            body = concat(body, new byte[]{instruction});
        }
        // The header carries the given address and the function-71 constant, not the function
        // parameter and not BRIVOTEC_MODBUS_ADDRESS.
        byte[] out = concat(new byte[]{address, BrivotecBLEConstants.BRIVOTEC_FUNC_WRITE71}, body);
        // The CRC covers header and body.
        return concat(out, crc16CCITT(out, out.length));
    }

    public static byte[] formatName(String name) {
        return name.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The four counted parsers check the function byte in parseCounted. An exception response,
     * whose function has the high bit set, therefore fails here.
     */
    public static Pair<Boolean, byte[]> parseReadCoilStatus(byte[] buffer) {
        return parseCounted(buffer, BrivotecBLEConstants.BRIVOTEC_FUNC_READCOILS);
    }

    public static Pair<Boolean, byte[]> parseReadHoldingRegister(byte[] buffer) {
        return parseCounted(buffer, BrivotecBLEConstants.BRIVOTEC_FUNC_READHOLDINGREGISTERS);
    }

    public static Pair<Boolean, byte[]> parseReadInputRegister(byte[] buffer) {
        return parseCounted(buffer, BrivotecBLEConstants.BRIVOTEC_FUNC_READINPUTREGISTERS);
    }

    public static Pair<Boolean, byte[]> parseReportServerId(byte[] buffer) {
        return parseCounted(buffer, BrivotecBLEConstants.BRIVOTEC_FUNC_REPORTSERVERID);
    }

    /**
     * Echo of a write (function 5 or 16): returns its value/quantity field, bytes 4 and 5.
     */
    public static Pair<Boolean, byte[]> parseWriteMultipleRegisters(byte[] buffer) {
        // The function byte is not checked. Any header that frameLength sizes as 8 (functions 5, 6
        // and 0x10) passes if its CRC matches.
        int len = frameLength(buffer);
        if (len != 8 || !validFrame(buffer, len)) {
            return new Pair<>(false, null);
        }
        return new Pair<>(true, Arrays.copyOfRange(buffer, 4, 6));
    }

    /**
     * [address][20][response length][sub-response length][reference type 6][record data][CRC]:
     * returns the record data.
     */
    public static Pair<Boolean, byte[]> parseReadFileRecord(byte[] buffer) {
        Pair<Boolean, byte[]> payload = parseCounted(buffer, BrivotecBLEConstants.BRIVOTEC_FUNC_READFILERECORD);
        if (!payload.first) {
            return payload;
        }
        byte[] p = payload.second;
        // The payload p is [sub-response length][reference type][data], and the length must count
        // everything after itself. For example, p = {5, 6, a, b, c, d} passes and returns {a, b,
        // c, d}.
        if (p.length < 2 || (p[0] & 0xFF) != p.length - 1 || p[1] != 6) {
            return new Pair<>(false, null);
        }
        return new Pair<>(true, Arrays.copyOfRange(p, 2, p.length));
    }

    public static Pair<Boolean, byte[]> parseWrite71(byte[] buffer) {
        int len = frameLength(buffer);
        // An unknown operation sizes as 3, so it fails the len < 5 test.
        if (len < 5 || buffer[1] != BrivotecBLEConstants.BRIVOTEC_FUNC_WRITE71 || !validFrame(buffer, len)) {
            return new Pair<>(false, null);
        }
        // Returns what follows the operation byte, up to the CRC.
        return new Pair<>(true, Arrays.copyOfRange(buffer, 3, len - 2));
    }

    private static byte[] formatRead(byte[] start, byte[] quantity, byte function) {
        return frame(function, start[0], start[1], quantity[0], quantity[1]);
    }

    private static byte[] frame(byte function, byte... body) {
        byte[] out = new byte[body.length + 4];
        // Every frame built here goes to the fixed controller address.
        out[0] = BrivotecBLEConstants.BRIVOTEC_MODBUS_ADDRESS;
        out[1] = function;
        System.arraycopy(body, 0, out, 2, body.length);
        // The CRC covers address, function and body, and fills the last two slots.
        byte[] crc = crc16CCITT(out, out.length - 2);
        out[out.length - 2] = crc[0];
        out[out.length - 1] = crc[1];
        return out;
    }

    private static Pair<Boolean, byte[]> parseCounted(byte[] buffer, byte function) {
        // The function check comes before sizing, since frameLength reads the count byte at index
        // 2.
        if (buffer == null || buffer.length < 3 || buffer[1] != function) {
            return new Pair<>(false, null);
        }
        // A buffer may hold more than one frame, and bytes past len are ignored.
        int len = frameLength(buffer);
        if (!validFrame(buffer, len)) {
            return new Pair<>(false, null);
        }
        // Bytes 0–2 are address, function and byte count. For a holding-register reply {addr, 3,
        // 4, d0, d1, d2, d3, crcH, crcL}, len is 5 + 4 = 9 and the copy is d0..d3.
        return new Pair<>(true, Arrays.copyOfRange(buffer, 3, len - 2));
    }

    private static boolean validFrame(byte[] buffer, int len) {
        // Rejects the -1 and 3 that frameLength gives for unsizable headers. It also rejects a
        // frame whose bytes have not all arrived yet.
        if (buffer == null || len < 4 || len > buffer.length) {
            return false;
        }
        // Compares the computed CRC with the two bytes at len-2 and len-1.
        return Arrays.equals(crc16CCITT(buffer, len - 2), Arrays.copyOfRange(buffer, len - 2, len));
    }

    /**
     * The frame's size as its header gives it (the same sizes the receive side assembles by).
     */
    private static int frameLength(byte[] b) {
        if (b == null || b.length < 3) {
            return -1;
        }
        if ((b[1] & 0x80) != 0) {
            // Exception response: address, function with the high bit set, code, and the CRC.
            return 5;
        }
        switch (b[1]) {
            case 1: case 2: case 3: case 4: case 0x11: case 0x14:
                // Counted replies: 3 header bytes, then the count byte's number of data bytes,
                // then 2 CRC bytes.
                return 5 + (b[2] & 0xFF);
            case 5: case 6: case 0x10:
                return 8;
            case 7:
                return 5;
            case 0x47:
                switch (b[2]) {
                    case 1: return 10;
                    case 2: return 7;
                    case 3: return 12;
                    case 4: case 7: return 9;
                    // The length comes from byte 3, giving 16 when b[3] is 10. The result is -1
                    // until that byte is present.
                    case 5: case 9: case 13: case 17: return b.length > 3 ? 6 + (b[3] & 0xFF) : -1;
                    case 6: return 14;
                    // The length comes from byte 7, so the header must be at least 8 bytes long.
                    case 8: return b.length > 7 ? 10 + (b[7] & 0xFF) : -1;
                    case 10: return 6;
                    case 11: return 11;
                    case 15: return 5;
                    // A value below 4, so validFrame rejects the frame.
                    default: return 3;
                }
            default:
                return 3;
        }
    }

    /**
     * Returns a new array each time, and neither input is changed.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
