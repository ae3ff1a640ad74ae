/* Stand-in for the outside BLE helper library: see BluetoothLeDevice. */
package uk.co.gardaza.bluetoothlelib.util;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** True when array starts with prefix, comparing only the bits set in mask. */
    public static boolean doesArrayBeginWith(byte[] array, byte[] prefix, byte[] mask) {
        if (array.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (((array[i] ^ prefix[i]) & mask[i]) != 0) {
                return false;
            }
        }
        return true;
    }
}
