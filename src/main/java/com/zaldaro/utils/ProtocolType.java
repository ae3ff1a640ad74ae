package com.zaldaro.utils;

/** Enumeration of different SYOS frame types */
public enum ProtocolType {
    /** Beacon */
    SYOS_BEACON,
    /** Repeater */
    SYOS_REPEATER,
    /** Node */
    SYOS_NODE,
    /** Dongle */
    SYOS_DONGLE,
    /** Battery */
    SYOS_BATTERY;

    private static boolean checkDataMarker(byte[] data, int marker) {
        // Only three bit groups decide the type: bits 0-1 of byte 0, the 0x3C bits of byte 1, and
        // bits 6-7 of byte 3. All other marker bits are ignored.
        return (data[0] & 3) == (marker & 3) &&
                (data[1] & 60) == (marker & 60) &&
                (data[3] & 192) == (marker & 192);
    }

    /**
     * Deduces protocol type of raw frame data.
     * @param data Raw frame data.
     * @return {@link ProtocolType}, representing the protocol type of the passed frame
     *          if it could be deduced, null otherwise.
     */
    public static ProtocolType valueOf(byte[] data) {
        // Checks run in order and the first match wins. 163 and 179 differ only in the 0x10 bit,
        // which sits inside the byte 1 mask.
        if (checkDataMarker(data, 163)) {
            return SYOS_BEACON;
        }
        else if (checkDataMarker(data, RepeaterFrame.FRAME_MARKER)) {
            return SYOS_REPEATER;
        }
        else if (checkDataMarker(data, 179)) {
            return SYOS_NODE;
        }
        else if (checkDataMarker(data, 164)) {
            return SYOS_DONGLE;
        }
        else if (checkDataMarker(data, 165)) {
            return SYOS_BATTERY;
        }
        else {
            return null;
        }
    }
}
