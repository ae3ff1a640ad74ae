/*
 * Static helpers for hex text, unsigned byte conversion, an 8-bit CRC and MAC parsing, plus native
 * encrypt and decrypt entry points backed by a loaded library.
 */
package com.jalbevel.blesdk.utils;

public class Util {
    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    static {
        // Runs on first use of the class, so even the hex helpers fail with an
        // UnsatisfiedLinkError if the library cannot be loaded.
        System.loadLibrary("speck-lib");
    }

    public static native byte[] encryptData(byte[] buffer, byte[] key);
    public static native byte[] decryptData(byte[] buffer, byte[] key);

    public static String arrayToHexString(byte[] bytes) {
        return arrayToHexString(bytes, 0, bytes.length);
    }

    public static String arrayToHexString(byte[] bytes, int offset, int len) {
        if (bytes == null) return null;
        char[] hexChars = new char[len * 2];
        for (int i = offset; i < offset+len; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[(i-offset)*2] = HEX_ARRAY[v >>> 4];
            hexChars[(i-offset)*2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Each value must lie in 0 to 255, as toUnsignedIntArray produces, or the table lookup goes
     * out of range.
     */
    public static String arrayToHexString(int[] bytes, int offset, int len) {
        if (bytes == null) return null;
        char[] hexChars = new char[len * 2];
        for (int i = 0; i < len; i++) {
            int v = bytes[i+offset];
            hexChars[i*2] = HEX_ARRAY[v >>> 4];
            hexChars[i*2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static int[] toUnsignedIntArray(byte[] bytes) {
        if (bytes == null) return null;
        int [] ints = new int[bytes.length];
        for(int i=0; i<bytes.length;i++) {
            ints[i] = bytes[i] & 0xFF;
        }
        return ints;
    }

    /**
     * MSB-first CRC-8 with polynomial 0x31, start value 0xFF and no final XOR; an empty array
     * returns 0xFF.
     */
    public static byte crc8(byte[] bytes)
    {
        byte crc8 = (byte) 0xFF;
        for (byte aByte : bytes) {

            crc8 = (byte) (aByte ^ crc8);
            for (int i = 0; i < 8; i++) {
                // Works in int on the sign-extended byte; the cast below keeps only the low 8
                // bits.
                int ck = crc8 << 1;
                if ((crc8 & 0x80) == 0x80)
                    ck = ck ^ 0x31;
                crc8 = (byte) ck;
            }
        }

        return crc8;
    }

    /**
     * Parses each colon-separated part as hex and stores the parts in reverse, so
     * AA:BB:CC:DD:EE:FF yields FF EE DD CC BB AA.
     */
    public static byte[] macToArray(String mac) {
        String[] macAddressParts = mac.split(":");
        byte[] macAddressBytes = new byte[macAddressParts.length];
        for (int i = 0; i < macAddressParts.length; i++) {
            macAddressBytes[macAddressParts.length - i - 1] = Integer.decode("0x" + macAddressParts[i]).byteValue();
        }
        return macAddressBytes;
    }
}
