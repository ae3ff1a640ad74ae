package com.zendeto.androidlelibrary.ble;

/**
 * The smart device types the server knows: its SmartDeviceTypeId and its name for the type.
 */
public enum SmartDeviceType {
    Wellington(1, "Wellington"),
    WellingtonClick(2, "WellingtonClick"),
    SyosBeacon(3, "SyosBeacon"),
    BrivotecPJBT(4, "BrivotecPJBT"),
    BrivotecPJBTM2(5, "BrivotecPJBTM2"),
    BrivotecIJBT(6, "BrivotecIJBT"),
    BrivotecIJBTM2(7, "BrivotecIJBTM2");

    /**
     * These ids are the server's values, so they cannot be renumbered without breaking the match
     * with server data.
     */
    private final int smartDeviceTypeId;
    private final String deviceType;

    SmartDeviceType(int smartDeviceTypeId, String deviceType) {
        this.smartDeviceTypeId = smartDeviceTypeId;
        this.deviceType = deviceType;
    }

    public int getSmartDeviceTypeId() {
        return smartDeviceTypeId;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
