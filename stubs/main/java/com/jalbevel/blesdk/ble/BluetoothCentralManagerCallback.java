/*
 * Stand-in for the renamed outside BLE library (com.jalbevel.blesdk.ble), which no registry serves:
 * written from its callers (HistoryManager makes an empty one), with no members.
 */
package com.jalbevel.blesdk.ble;

/** Central-side events; HistoryManager listens to none of them. */
public abstract class BluetoothCentralManagerCallback {
}
