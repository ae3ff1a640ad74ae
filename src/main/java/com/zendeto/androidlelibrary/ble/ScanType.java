/*
 * Scan modes: all smart devices, or only whitelisted devices.
 */
package com.zendeto.androidlelibrary.ble;

public enum ScanType {
    SmartDevices,
    WhitelistDevices
}
