/* Stand-in for the outside BLE helper library: see BluetoothLeDevice. */
package uk.co.gardaza.bluetoothlelib.device.adrecord;

/** One advertisement structure: its type byte and the data after it. */
public final class AdRecord {
    public static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final int type;
    private final byte[] data;

    public AdRecord(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
