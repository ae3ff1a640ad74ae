/*
 * Static byte helpers for hex formatting, MAC parsing and a CRC-8 checksum, plus two native
 * routines backed by a library that is loaded when the class initializes.
 */
package com.zaldaro.utils;

public class Util {

    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static String arrayToHexString(byte[] data) {
        return arrayToHexString(data, 0, data.length);
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For example, bytes 0x0A and
     * 0xFF give "0AFF". Only the range from offset to offset+length is read.
     */
    public static String arrayToHexString(byte[] data, int offset, int length) {
        if(data == null) {
            return null;
        }
        char[] hexChars = new char[length * 2];
        for ( int j = offset; j < offset + length; j++ ) {
            int v = data[j] & 0xFF;
            hexChars[(j-offset) * 2] = HEX_ARRAY[v >>> 4];
            hexChars[(j-offset) * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    static byte[] macToArray(String mac) {
        String[] macAddressParts = mac.split(":");
        byte[] macAddressBytes = new byte[macAddressParts.length];

        for(int i = 0; i < macAddressParts.length; i++){
            // Parts are stored in reverse order, so "01:02:03" becomes bytes 03, 02, 01.
            macAddressBytes[macAddressParts.length - i - 1] = Integer.decode("0x" + macAddressParts[i]).byteValue();
        }
        return macAddressBytes;
    }

    /**
     * CRC-8 with initial value 0xFF and polynomial 0x31, processed most significant bit first,
     * with no final XOR.
     */
    static byte crc8(byte[] inputStr) {

        byte crc = (byte) 0xFF;
        byte pol = (byte) 0x31;

        for (byte b : inputStr) {
            crc ^= b;
            for (int i = 0; i < 8; i++) {
                // The byte is sign-extended to int, so the shifted int is negative exactly when
                // the byte's top bit was set before the shift.
                boolean xs = crc << 1 < 0;
                crc = (byte) (crc << 1);
                if (xs)
                    crc ^= pol;
            }
        }

        return crc;
    }

    public static native byte[] encryptData(byte[] data, byte[] key);

    public static native byte[] decryptData(byte[] data, byte[] key);

    static {
        // Runs once when the class is first initialized. The native methods above can only be
        // called after this load succeeds.
        System.loadLibrary("speck-lib");
    }

}
