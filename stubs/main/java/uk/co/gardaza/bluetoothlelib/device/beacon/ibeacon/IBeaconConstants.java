/* Stand-in for the outside BLE helper library: see BluetoothLeDevice. */
package uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon;

/** iBeacon manufacturer data: company id (any), then type 0x02 and length 0x15. */
public final class IBeaconConstants {
    public static final byte[] MANUFACTURER_DATA_IBEACON_PREFIX = {0x4C, 0x00, 0x02, 0x15};
    public static final byte[] MANUFACTURER_DATA_IBEACON_MASK = {0x00, 0x00, (byte) 0xFF, (byte) 0xFF};

    private IBeaconConstants() {
    }
}
