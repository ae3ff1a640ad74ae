/* Stand-in for the outside BLE helper library: see BluetoothLeDevice. */
package uk.co.gardaza.bluetoothlelib.device.beacon;

public enum BeaconType {
    IBEACON,
    NOT_A_BEACON
}
