/*
 * Groups constants for recognising Bluetooth LE advertisements: service UUIDs written in the
 * 16-bit base-UUID form, and 16-bit manufacturer identifiers.
 */
package com.zendeto.androidlelibrary.config;

import android.os.ParcelUuid;

public class SmartDeviceConfig {
    public static final ParcelUuid EDDYSTONE_UID_SERVICE = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid WELLINGTON_SERVICE = ParcelUuid.fromString("00001800-0000-1000-8000-00805F9B34FB");
    /**
     * 0x5900 is NORDIC_ASA_MANUFACTURER_ID_0059 with its two bytes swapped.
     */
    public static final int NORDIC_ASA_MANUFACTURER_ID_5900 = 0x5900;
    public static final int DORDELIX_MANUFACTURER_ID_0AB5 = 0x0AB5;
    public static final int IBEACON_APPLE_MANUFACTURER_ID_004C = 0x004C;
    public static final int NORDIC_ASA_MANUFACTURER_ID_0059 = 0x0059;
    public static final ParcelUuid DORDELIX_SERVICE = ParcelUuid.fromString("00002222-0000-1000-8000-00805f9b34fb");
    public static final int BRIVOTEC_MANUFACTURER_ID_05B2 = 0x05B2;
    /// UUID with all bits set, used as a service mask
    public static final ParcelUuid MASK_SERVICE = ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");
}
