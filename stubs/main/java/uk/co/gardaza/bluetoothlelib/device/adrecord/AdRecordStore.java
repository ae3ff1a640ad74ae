/* Stand-in for the outside BLE helper library: see BluetoothLeDevice. */
package uk.co.gardaza.bluetoothlelib.device.adrecord;

import android.util.SparseArray;

import java.util.Arrays;

/** The AD structures of an advertisement (length, type, data ...), by type; a later one of a type wins. */
public final class AdRecordStore {
    private final SparseArray<AdRecord> records = new SparseArray<>();

    public AdRecordStore(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int end = Math.min(i + 1 + length, scanRecord.length);
            records.put(type, new AdRecord(type, Arrays.copyOfRange(scanRecord, i + 2, end)));
            i += length + 1;
        }
    }

    public AdRecord getRecord(int type) {
        return records.get(type);
    }
}
