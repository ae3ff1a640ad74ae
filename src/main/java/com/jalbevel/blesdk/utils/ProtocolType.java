/*
 * Identifies which frame kind an advertisement carries by matching marker bits, returning the
 * first matching constant or null.
 */
package com.jalbevel.blesdk.utils;

public enum ProtocolType {
    SYOS_BEACON,
    SYOS_BEACON_V2,
    SYOS_REPEATER,
    SYOS_NODE,
    SYOS_DONGLE,
    SYOS_BATTERY,

    ;

    private static boolean checkDataMarker(byte[] data, int[] markers) {
        for (int marker : markers) {
            if (checkDataMarker(data, marker)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only bits 0–1 of byte 0, bits 2–5 of byte 1 and bits 6–7 of byte 3, so data needs
     * at least four bytes or it throws ArrayIndexOutOfBoundsException.
     */
    private static boolean checkDataMarker(byte[] data, int marker) {
        return ((data[0] & 0x03) == (marker & 0x03)
            && (data[1] & (0x3c)) == (marker & 0x3c)
            && (data[3] & 0xC0) == (marker & 0xC0));
    }

    /**
     * Checks run in declaration order and the first match wins.
     */
    public static ProtocolType valueOf(byte[] data) {
        if (checkDataMarker(data, 163))
            return SYOS_BEACON;
        if (checkDataMarker(data, BeaconFrameV2.FRAME_MARKER))
            return SYOS_BEACON_V2;
        if (checkDataMarker(data, 195))
            return SYOS_REPEATER;
        if (checkDataMarker(data, NodeFrame.FRAME_MARKER))
            return SYOS_NODE;
        if (checkDataMarker(data, DongleFrame.FRAME_MARKER))
            return SYOS_DONGLE;
        if (checkDataMarker(data, 165))
            return SYOS_BATTERY;
        return null;
    }
}
