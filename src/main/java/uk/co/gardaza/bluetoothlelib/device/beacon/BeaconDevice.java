/*
 * Empty interface with no methods; implementing it adds only the type.
 */
package uk.co.gardaza.bluetoothlelib.device.beacon;

public interface BeaconDevice {
}
