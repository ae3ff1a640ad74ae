/*
 * Parses a raw Bluetooth LE advertisement or scan-response byte array into its length-type-value
 * fields and keeps the results as a Parcelable value. parse walks the bytes once, fills local
 * collections and hands them to the full constructor. If any exception occurs, it returns a record
 * that keeps only the raw bytes and lastLength. equals and hashCode compare byte-array values by
 * content through the static helpers and ignore manufacturerId, lastLength, serviceDataId and
 * serviceDataById. writeToParcel and the Parcel constructor must write and read the fields in
 * exactly the same order.
 */
package com.zendeto.androidlelibrary.ble;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.SparseArray;

import com.bugfender.sdk.MyBugfender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ScanRecordParsing implements Parcelable {
    // ScanRecord 数据段
    // 广播数据
    public final int advertiseFlags; // flags类型(0x01)
    /**
     * Holds the ParcelUuid values from every 0x02 to 0x07 field; it is null rather than empty when
     * the record had none, because parse swaps an empty list for null.
     */
    public final List serviceUuids; // UUID列表(0x02 0x03 0x04 0x05 0x06 0x07)
    /**
     * Little-endian id from the last 0xFF field parsed, or 0 when there is none; for example, data
     * bytes 0x4C 0x00 give 0x004C, which is 76.
     */
    public final int manufacturerId; // 厂商Id(0xFF)
    /**
     * Keyed by manufacturer id; when one id appears in two 0xFF fields, the payload of the first
     * one is kept.
     */
    public final SparseArray manufacturerSpecificData; // 厂商数据(0xFF)
    /**
     * Full length byte, which counts the type byte, of the last 0x16, 0x20 or 0x21 field; -1 when
     * none was seen.
     */
    public final int lastLength; // 最后一个服务数据段的长度
    /**
     * First two UUID bytes of the last service-data field, read little-endian; for 0x20 and 0x21
     * fields this is only the low two bytes of the longer UUID.
     */
    public final int serviceDataId; // 服务数据的ID(0x16)
    /**
     * Payloads keyed by serviceDataId; a later field with the same two leading bytes overwrites an
     * earlier one.
     */
    public final SparseArray serviceDataById;
    /**
     * Maps a ParcelUuid to its payload bytes; a repeated UUID keeps the last payload.
     */
    public final Map serviceData; // 服务数据(0x16)

    // 扫描回应数据
    public String deviceName; // (0x08 0x09)
    /**
     * Integer.MIN_VALUE when the record has no 0x0A field; otherwise a signed value from -128 to
     * 127.
     */
    public final int txPowerLevel; // 发射功率(0x0A)

    /**
     * The exact array passed to parse, stored by reference, so later changes to that array show up
     * here.
     */
    public final byte[] scanRecordBytes;

    /**
     * Stores every argument by reference; the parameter order differs from the field order
     * (advertiseFlags and txPowerLevel come after serviceData), so check the order when calling
     * it.
     */
    public ScanRecordParsing(final ArrayList serviceUuids,
                              final int manufacturerId,
                              final SparseArray manufacturerSpecificData,
                              final int lastLength,
                              final int serviceDataId,
                              final SparseArray serviceDataById,
                              final HashMap serviceData,
                              final int advertiseFlags,
                              final int txPowerLevel,
                              final String deviceName,
                              final byte[] scanRecordBytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerId = manufacturerId;
        this.manufacturerSpecificData = manufacturerSpecificData;
        this.lastLength = lastLength;
        this.serviceDataId = serviceDataId;
        this.serviceDataById = serviceDataById;
        this.serviceData = serviceData;
        this.deviceName = deviceName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.scanRecordBytes = scanRecordBytes;
    }

    /**
     * Parses scan record bytes into a {@link ScanRecordParsing}.
     *
     * @param scanRecord The scan record of Bluetooth LE advertisement and/or scan response.
     */
    public static ScanRecordParsing parse(byte[] scanRecord) {
        // A null input gives a null result, not an empty record, so callers must check for null.
        if (scanRecord == null) {
            return null;
        }

        int currentPos = 0;
        // -1 for flags and Integer.MIN_VALUE for tx power mark absent fields; the catch block
        // returns the same markers.
        int advertiseFlag = -1;
        int txPowerLevel = Integer.MIN_VALUE;
        String localName = null;
        ArrayList serviceUuids = new ArrayList();
        List solicitUuids = new ArrayList(); // 服务请求UUID列表
        int manufacturerId = 0;
        int lastLength = -1;

        int serviceDataId = 0; // 服务数据的ID(0x16)
        byte[] bytes; // 临时
        byte[] bytes2; // 临时

        SparseArray manufacturerData = new SparseArray();
        SparseArray serviceDataById = new SparseArray();
        HashMap serviceData = new HashMap();

        try {
            // Each field is laid out as [length][type][length-1 data bytes]; for example, 02 01 06
            // is length 2, type 0x01 (flags) and one data byte, 0x06.
            while (currentPos < scanRecord.length) {
                // length is unsigned int.
                final int length = scanRecord[currentPos++] & 0xFF;
                // A zero length marks padding after the last field, so parsing stops and the
                // remaining bytes are ignored.
                if (length == 0) {
                    break;
                }
                // dataLength leaves out the type byte, which the length byte counts.
                final int dataLength = length - 1;
                // fieldType is unsigned int.
                final int fieldType = scanRecord[currentPos++] & 0xFF;
                switch (fieldType) {
                    case 0x01: // flags类型
                        // Only the first data byte is kept, even when the field is longer;
                        // currentPos is moved on at the end of the loop, not here.
                        advertiseFlag = scanRecord[currentPos] & 0xFF;
                        break;
                    case 0x02: // 部分16位UUID
                    case 0x03: // 完整的16位UUID
                        // Reads the data in 2-byte steps, so a field with 4 data bytes adds two
                        // UUIDs, taken from offsets 0 and 2.
                        for (int i = 0; i < dataLength; i += 2) {
                            bytes = new byte[2];
                            System.arraycopy(scanRecord, currentPos + i, bytes, 0, 2);
                            serviceUuids.add(BluetoothUuid.fromBytes(bytes));
                        }
                        break;
                    case 0x04: // 部分32位UUID
                    case 0x05: // 完整的32位UUID
                        for (int i = 0; i < dataLength; i += 4) {
                            bytes = new byte[4];
                            System.arraycopy(scanRecord, currentPos + i, bytes, 0, 4);
                            serviceUuids.add(BluetoothUuid.fromBytes(bytes));
                        }
                        break;
                    case 0x06: // 部分128位UUID
                    case 0x07: // 完整的128位UUID
                        for (int i = 0; i < dataLength; i += 16) {
                            bytes = new byte[16];
                            System.arraycopy(scanRecord, currentPos + i, bytes, 0, 16);
                            serviceUuids.add(BluetoothUuid.fromBytes(bytes));
                        }
                        break;
                    case 0x08: // 局部设备名称
                    case 0x09: // 完整的本地设备名称
                        // Decoded with the platform default charset through new String(byte[]); a
                        // 0x08 short name and a 0x09 full name both overwrite the same variable,
                        // so the last one wins.
                        bytes = new byte[dataLength];
                        System.arraycopy(scanRecord, currentPos, bytes, 0, dataLength);
                        localName = new String(bytes);
                        break;
                    case 0x0A: // 发射功率(0x0A)
                        // Not masked, so the value stays signed; a byte 0xF4 becomes -12 dBm.
                        txPowerLevel = scanRecord[currentPos];
                        break;
                    case 0x14: // 16-bit Service Solicitation UUIDs
                        for (int i = 0; i < dataLength; i += 2) {
                            bytes = new byte[2];
                            System.arraycopy(scanRecord, currentPos + i, bytes, 0, 2);
                            solicitUuids.add(BluetoothUuid.fromBytes(bytes));
                        }
                        break;
                    case 0x15: // 128-bit Service Solicitation UUIDs
                        for (int i = 0; i < dataLength; i += 16) {
                            bytes = new byte[16];
                            System.arraycopy(scanRecord, currentPos + i, bytes, 0, 16);
                            solicitUuids.add(BluetoothUuid.fromBytes(bytes));
                        }
                        break;
                    case 0x16: // 16位服务数据
                        // For example, the field 06 16 0F 18 01 02 03 has length 6 and dataLength
                        // 5, so bytes 0F 18 form the UUID and 01 02 03 is the payload.
                        lastLength = length;
                        bytes = new byte[2];
                        System.arraycopy(scanRecord, currentPos, bytes, 0, 2);
                        ParcelUuid serviceDataUuid = BluetoothUuid.fromBytes(bytes);
                        bytes2 = new byte[dataLength - 2];
                        System.arraycopy(scanRecord, currentPos + 2, bytes2, 0, dataLength - 2);
                        serviceData.put(serviceDataUuid, bytes2);
                        // Little-endian: bytes 0x0F then 0x18 give (0x18 << 8) + 0x0F = 0x180F.
                        serviceDataId = ((scanRecord[currentPos + 1] & 0xff) << 8) + (scanRecord[currentPos] & 0xff);
                        serviceDataById.put(serviceDataId, bytes2);
                        break;
                    case 0x1F: // 32-bit Service Solicitation UUIDs
                        for (int i = 0; i < dataLength; i += 4) {
                            bytes = new byte[4];
                            System.arraycopy(scanRecord, currentPos + i, bytes, 0, 4);
                            solicitUuids.add(BluetoothUuid.fromBytes(bytes));
                        }
                        break;
                    case 0x20: // 32-bit Service Data UUID
                    case 0x21: // 128-bit Service Data UUID
                        lastLength = length;
                        // Both cases overwrite the starting value of 2, giving 4 for 0x20 and 16
                        // for 0x21; the payload is what follows the UUID.
                        int dataLength2 = 2;
                        if (fieldType == 0x20) {
                            dataLength2 = 4;
                        } else if (fieldType == 0x21) {
                            dataLength2 = 16;
                        }

                        bytes = new byte[dataLength2];
                        System.arraycopy(scanRecord, currentPos, bytes, 0, dataLength2);
                        serviceDataUuid = BluetoothUuid.fromBytes(bytes);
                        bytes2 = new byte[dataLength - dataLength2];
                        System.arraycopy(scanRecord, currentPos + dataLength2, bytes2, 0, dataLength - dataLength2);
                        serviceData.put(serviceDataUuid, bytes2);
                        // Uses the same two-byte formula as 0x16, so only the first two bytes of
                        // the 4- or 16-byte UUID become the id.
                        serviceDataId = ((scanRecord[currentPos + 1] & 0xff) << 8) + (scanRecord[currentPos] & 0xff);
                        serviceDataById.put(serviceDataId, bytes2);
                        break;
                    case 0xFF: // 厂商数据(0xFF)
                        // the first two bytes are the little-endian manufacturer id
                        manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) + (scanRecord[currentPos] & 0xFF);
                        // The payload is everything after the 2-byte id; a field with dataLength 2
                        // gives an empty payload, and a dataLength below 2 makes a negative array
                        // size, which throws and is handled by the catch block.
                        bytes = new byte[dataLength - 2];
                        System.arraycopy(scanRecord, currentPos + 2, bytes, 0, dataLength - 2);

                        // If the id is already present, the stored payload is put back unchanged,
                        // so the first payload for an id wins and the new bytes are dropped.
                        bytes2 = (byte[]) manufacturerData.get(manufacturerId, null);
                        if (bytes2 != null) {
                            manufacturerData.put(manufacturerId, bytes2);
                        } else {
                            manufacturerData.put(manufacturerId, bytes);
                        }
                        break;
                    default:
                        // Just ignore, we don't handle such data type.
                        break;
                }
                // Moves past the data for every type, including unknown ones, which is why the
                // single-byte cases never advance currentPos themselves.
                currentPos += dataLength;
            }

            // Callers see null rather than an empty list when no UUID fields were found; equals
            // and hashCode treat the two differently.
            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }
            return new ScanRecordParsing(serviceUuids, manufacturerId, manufacturerData, lastLength,
                    serviceDataId, serviceDataById, serviceData,
                    advertiseFlag, txPowerLevel, localName, scanRecord);
        } catch (Exception e) {
            // Any exception, such as an arraycopy past the end of a truncated record, ends up
            // here. The record is logged as a decimal byte list, and lastLength keeps whatever
            // value it had before the failure.
            MyBugfender.Log.e("ScanRecord", "unable to parse scan record: " + Arrays.toString(scanRecord), e);
            // As the record is invalid, ignore all the parsed results for this packet
            // and return an empty record with raw scanRecord bytes in results
            return new ScanRecordParsing(null, 0, null, lastLength,
                    0, null, null,
                    -1, Integer.MIN_VALUE, null, scanRecord);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ScanRecordParsing other = (ScanRecordParsing) obj;
        // Manufacturer data and service data are compared by byte content through the helpers, and
        // the raw bytes are compared through Arrays.equals.
        return advertiseFlags == other.advertiseFlags
                && txPowerLevel == other.txPowerLevel
                && (serviceUuids != null ?
                serviceUuids.equals(other.serviceUuids) :
                other.serviceUuids == null)
                && sparseArrayEquals(manufacturerSpecificData, other.manufacturerSpecificData)
                && mapEquals(serviceData, other.serviceData)
                && (deviceName != null ?
                deviceName.equals(other.deviceName) :
                other.deviceName == null)
                && Arrays.equals(scanRecordBytes, other.scanRecordBytes);
    }


    @Override
    public int hashCode() {
        // Uses the same fields as equals, with byte-array values hashed by content, so records
        // that are equal always get equal hashes.
        int result = advertiseFlags;
        result = 31 * result + (serviceUuids != null ? serviceUuids.hashCode() : 0);
        result = 31 * result + sparseArrayHash(manufacturerSpecificData);
        result = 31 * result + mapHash(serviceData);
        result = 31 * result + txPowerLevel;
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(scanRecordBytes);
        return result;
    }

    /**
     * Two nulls are equal, but one null and one empty array are not.
     */
    private static boolean sparseArrayEquals(SparseArray a, SparseArray b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        // Compares entries index by index; SparseArray keeps its keys sorted, so equal contents
        // line up. Wrapping each value in a one-element Object[] lets deepEquals compare byte[]
        // values by content instead of identity.
        for (int i = 0; i < a.size(); i++) {
            if (a.keyAt(i) != b.keyAt(i)
                    || !Arrays.deepEquals(new Object[]{a.valueAt(i)}, new Object[]{b.valueAt(i)})) {
                return false;
            }
        }
        return true;
    }

    /**
     * The hash depends on order, which matches the index-by-index comparison in sparseArrayEquals.
     */
    private static int sparseArrayHash(SparseArray a) {
        if (a == null) {
            return 0;
        }
        int h = 1;
        for (int i = 0; i < a.size(); i++) {
            h = 31 * h + a.keyAt(i);
            h = 31 * h + Arrays.deepHashCode(new Object[]{a.valueAt(i)});
        }
        return h;
    }

    private static boolean mapEquals(Map a, Map b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        // Because the sizes already match, finding every key of a in b with a deep-equal value is
        // enough to prove the maps are equal.
        for (Map.Entry entry : (Set<Map.Entry>) a.entrySet()) {
            if (!b.containsKey(entry.getKey())
                    || !Arrays.deepEquals(new Object[]{entry.getValue()}, new Object[]{b.get(entry.getKey())})) {
                return false;
            }
        }
        return true;
    }

    /**
     * Summing the key hash XOR the value hash per entry makes the result independent of HashMap
     * iteration order, which matches the order-free mapEquals.
     */
    private static int mapHash(Map a) {
        if (a == null) {
            return 0;
        }
        int h = 0;
        for (Map.Entry entry : (Set<Map.Entry>) a.entrySet()) {
            h += (entry.getKey() == null ? 0 : entry.getKey().hashCode())
                    ^ Arrays.deepHashCode(new Object[]{entry.getValue()});
        }
        return h;
    }

    @Override
    public String toString() {
        // manufacturer data values as one hex string
        String manufacturerDataString;
        // Manufacturer payloads are joined as uppercase hex with no ids or separators; payloads
        // {0x01, 0xAB} and {0x02} print as {01AB02}.
        if (manufacturerSpecificData == null) {
            manufacturerDataString = "null";
        } else if (manufacturerSpecificData.size() == 0) {
            manufacturerDataString = "{}";
        } else {
            StringBuilder builder = new StringBuilder("{");
            for (int i = 0; i < manufacturerSpecificData.size(); i++) {
                byte[] value = (byte[]) manufacturerSpecificData.valueAt(i);
                for (byte b : value) {
                    builder.append(String.format("%02X", b));
                }
            }
            manufacturerDataString = builder.append('}').toString();
        }

        String serviceDataString = "{}";
        if (serviceData == null) {
            serviceDataString = "null";
        } else if (!serviceData.isEmpty()) {
            StringBuilder builder = new StringBuilder("{");
            Iterator iterator = serviceData.entrySet().iterator();
            while (iterator.hasNext()) {
                Object key = ((Map.Entry) iterator.next()).getKey();
                builder.append(key);
                builder.append("=");
                // Service-data payloads print in decimal through Arrays.toString, so 0xFF shows as
                // -1.
                builder.append(Arrays.toString((byte[]) serviceData.get(key)));
                if (iterator.hasNext()) {
                    builder.append(", ");
                }
            }
            serviceDataString = builder.append('}').toString();
        }

        // Leaves out manufacturerId, lastLength, serviceDataId, serviceDataById and the raw bytes.
        return "ScanRecordParsing [mAdvertiseFlags=" + advertiseFlags
                + ", mServiceUuids=" + serviceUuids
                + ", mManufacturerSpecificData=" + manufacturerDataString
                + ", mServiceData=" + serviceDataString
                + ", mTxPowerLevel=" + txPowerLevel
                + ", mDeviceName=" + deviceName + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; adding a field means changing both.
        dest.writeInt(advertiseFlags);
        // writeTypedList and createTypedArrayList carry a null list through as null, so a record
        // with no UUIDs stays null after unparcelling.
        dest.writeTypedList(serviceUuids);
        dest.writeInt(manufacturerId);
        dest.writeSparseArray(manufacturerSpecificData);
        dest.writeInt(lastLength);
        dest.writeInt(serviceDataId);
        dest.writeSparseArray(serviceDataById);
        // write serviceData
        int serviceDataSize = 0;
        if (serviceData != null) {
            serviceDataSize = serviceData.size();
        }
        // The entry count is written first so the reader knows how many UUID and payload pairs
        // follow; a null map is written as 0 and comes back as an empty HashMap.
        dest.writeInt(serviceDataSize);
        if (serviceDataSize > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) serviceData.entrySet()) {
                dest.writeParcelable((ParcelUuid)entry.getKey(), flags);
                dest.writeByteArray((byte[])entry.getValue());
            }
        }
        dest.writeInt(txPowerLevel);
        dest.writeString(deviceName);
        dest.writeByteArray(scanRecordBytes);
    }

    public static final Creator<ScanRecordParsing> CREATOR = new Creator<ScanRecordParsing>() {
        public ScanRecordParsing createFromParcel(Parcel source) {
            return new ScanRecordParsing(source);
        }

        public ScanRecordParsing[] newArray(int size) {
            return new ScanRecordParsing[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; any mismatch would shift every field
     * after it.
     */
    public ScanRecordParsing(Parcel in) {
        deviceName = null;

        // set data from ScanRecord
        advertiseFlags = in.readInt();

        serviceUuids = in.createTypedArrayList(ParcelUuid.CREATOR);
        manufacturerId = in.readInt();
        manufacturerSpecificData = in.readSparseArray(byte[].class.getClassLoader());
        lastLength = in.readInt();
        serviceDataId = in.readInt();
        serviceDataById = in.readSparseArray(byte[].class.getClassLoader());
        int serviceDataSize = in.readInt();
        // Each pair is read as the UUID and then its bytes, the same order in which writeToParcel
        // wrote them.
        serviceData = new HashMap(serviceDataSize);
        for (int i = 0; i < serviceDataSize; i++) {
            serviceData.put((ParcelUuid)in.readParcelable(ParcelUuid.class.getClassLoader()),
                    in.createByteArray());
        }

        txPowerLevel = in.readInt();
        deviceName = in.readString();

        scanRecordBytes = in.createByteArray();
    }
}
