/*
 * Abstract class with no members; subclasses gain only its type from it.
 */
package uk.co.gardaza.bluetoothlelib.device.beacon;

public abstract class BeaconManufacturerData {
}
