/*
 * Stand-in for the renamed outside BLE library (com.jalbevel.blesdk.ble), which no registry serves:
 * the GATT status codes a read can end with.
 */
package com.jalbevel.blesdk.ble;

public enum GattStatus {
    SUCCESS(0x00),
    READ_NOT_PERMITTED(0x02),
    WRITE_NOT_PERMITTED(0x03),
    INSUFFICIENT_AUTHENTICATION(0x05),
    INSUFFICIENT_AUTHORIZATION(0x08),
    FAILURE(0x101),
    UNKNOWN(-1);

    public final int value;

    GattStatus(int value) {
        this.value = value;
    }

    public static GattStatus fromValue(int value) {
        for (GattStatus status : values())
            if (status.value == value) return status;
        return UNKNOWN;
    }
}
