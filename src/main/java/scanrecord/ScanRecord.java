/*
 * Holds the fields parsed from one Bluetooth advertisement, keeps the raw bytes beside them, and
 * moves them across a Parcel. Instances are built either from already parsed values or by reading
 * a Parcel in the same field order writeToParcel uses. equals and hashCode cover the same fields
 * and compare byte array values by content through the static helpers. toString prints
 * manufacturer data as hex and service data as decimal bytes.
 */
package scanrecord;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ScanRecord implements Parcelable {
    public final int advertiseFlags;
    public final int deviceClass;
    /**
     * Unlike every other field this one is not final, so it can be reassigned after construction.
     */
    public String deviceName;
    public final SparseArray extraSparseData;
    public final SparseArray manufacturerData;
    public final int majorVersion;
    public final int minorVersion;
    public final Map serviceData;
    public final List serviceUuids;
    public final int txPowerLevel;
 /**
  * Compared and hashed by content through Arrays, so two records whose bytes match in distinct
  * arrays are still equal.
  */
 public final byte[] rawBytes;

    /**
     * Stores the given collections and array by reference; serviceData must be non-null before
     * writeToParcel is called, since that method reads its size directly.
     */
    public ScanRecord(ArrayList serviceUuids, int deviceClass, SparseArray manufacturerData, int majorVersion, int minorVersion, SparseArray extraSparseData, HashMap serviceData, int advertiseFlags, int txPowerLevel, String deviceName, byte[] rawBytes) {
        this.serviceUuids = serviceUuids;
        this.deviceClass = deviceClass;
        this.manufacturerData = manufacturerData;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.extraSparseData = extraSparseData;
        this.serviceData = serviceData;
        this.deviceName = deviceName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.rawBytes = rawBytes;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && ScanRecord.class == obj.getClass()) {
            ScanRecord scanRecord = (ScanRecord) obj;
            // deviceClass, majorVersion, minorVersion and extraSparseData take no part in
            // equality, which keeps this method consistent with hashCode.
            if (this.advertiseFlags == scanRecord.advertiseFlags && this.txPowerLevel == scanRecord.txPowerLevel) {
                List list = this.serviceUuids;
                if (list != null ? !list.equals(scanRecord.serviceUuids) : scanRecord.serviceUuids != null) {
                    return false;
                } else {
                    if (!sparseArrayEquals(this.manufacturerData, scanRecord.manufacturerData)) {
                        return false;
                    } else {
                        if (!mapEquals(this.serviceData, scanRecord.serviceData)) {
                            return false;
                        } else {
                            String str = this.deviceName;
                            if (str != null ? !str.equals(scanRecord.deviceName) : scanRecord.deviceName != null) {
                                return false;
                            }
                        }
                    }
                }
                return Arrays.equals(this.rawBytes, scanRecord.rawBytes);
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        int i = this.advertiseFlags * 31;
        List list = this.serviceUuids;
        // Folds the same fields equals checks into a 31-multiplier chain, with a null list or name
        // contributing 0.
        int hashCode = (((i + (list != null ? list.hashCode() : 0)) * 31) + sparseArrayHash(this.manufacturerData)) * 31;
        int hashCode2 = ((hashCode + mapHash(this.serviceData)) * 31) + this.txPowerLevel;
        String str = this.deviceName;
        return (((hashCode2 * 31) + (str != null ? str.hashCode() : 0)) * 31) + Arrays.hashCode(this.rawBytes);
    }

    private static boolean sparseArrayEquals(SparseArray a, SparseArray b) {
        // Two nulls are equal and one null is not; otherwise entries are compared by position,
        // which works because SparseArray keeps its keys sorted ascending.
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.keyAt(i) != b.keyAt(i)
                    || !Arrays.deepEquals(new Object[]{a.valueAt(i)}, new Object[]{b.valueAt(i)})) {
                return false;
            }
        }
        return true;
    }

    private static int sparseArrayHash(SparseArray a) {
        if (a == null) {
            return 0;
        }
        int h = 1;
        for (int i = 0; i < a.size(); i++) {
            // Mirrors sparseArrayEquals by feeding keys and value content hashes in index order,
            // so equal arrays give equal hashes; an empty array hashes to 1 and null to 0.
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
        for (Map.Entry entry : (Set<Map.Entry>) a.entrySet()) {
            // Sizes already match, so finding every key of a in b with a content-equal value is
            // enough; containsKey is needed because get alone cannot tell a missing key from a
            // null value.
            if (!b.containsKey(entry.getKey())
                    || !Arrays.deepEquals(new Object[]{entry.getValue()}, new Object[]{b.get(entry.getKey())})) {
                return false;
            }
        }
        return true;
    }

    private static int mapHash(Map a) {
        if (a == null) {
            return 0;
        }
        int h = 0;
        for (Map.Entry entry : (Set<Map.Entry>) a.entrySet()) {
            // Each entry adds its key hash XOR its value content hash; summing makes the result
            // independent of HashMap iteration order.
            h += (entry.getKey() == null ? 0 : entry.getKey().hashCode())
                    ^ Arrays.deepHashCode(new Object[]{entry.getValue()});
        }
        return h;
    }

    public final int describeContents() {
        return 0;
    }

    public final String toString() {
        int i = 0;
        String str;
        StringBuilder stringBuilder = new StringBuilder("ScanRecordParsing [mAdvertiseFlags=");
        stringBuilder.append(this.advertiseFlags);
        stringBuilder.append(", mServiceUuids=");
        stringBuilder.append(this.serviceUuids);
        stringBuilder.append(", mManufacturerSpecificData=");
        SparseArray sparseArray = this.manufacturerData;
        if (sparseArray == null) {
            str = "null";
        } else if (sparseArray.size() == 0) {
            str = "{}";
        } else {
            StringBuilder stringBuilder2 = new StringBuilder("{");
            while (i < sparseArray.size()) {
                // Every value must be a byte[]; all values print back to back as two-digit
                // uppercase hex with no keys or separators, so bytes 1 and -1 print as 01FF.
                for (byte b : (byte[]) sparseArray.valueAt(i)) {
                    stringBuilder2.append(String.format("%02X", new Object[]{Byte.valueOf(b)}));
                }
                i++;
            }
            stringBuilder2.append('}');
            str = stringBuilder2.toString();
        }
        stringBuilder.append(str);
        stringBuilder.append(", mServiceData=");
        Map map = this.serviceData;
        // Null prints as null and an empty map as {}; otherwise the helper lists each entry.
        str = map == null ? "null" : map.isEmpty() ? "{}" : getServiceDataString(map);
        stringBuilder.append(str);
        stringBuilder.append(", mTxPowerLevel=");
        stringBuilder.append(this.txPowerLevel);
        stringBuilder.append(", mDeviceName=");
        stringBuilder.append(this.deviceName);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Field order here must match the Parcel constructor exactly, since nothing tags the values;
     * serviceData goes out as a count followed by key and byte array pairs, so its keys must be
     * Parcelable and its values byte[].
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.advertiseFlags);
        parcel.writeTypedList(this.serviceUuids);
        parcel.writeInt(this.deviceClass);
        parcel.writeSparseArray(this.manufacturerData);
        parcel.writeInt(this.majorVersion);
        parcel.writeInt(this.minorVersion);
        parcel.writeSparseArray(this.extraSparseData);
        parcel.writeInt(this.serviceData.size());
        for (Map.Entry entry : (Set<Map.Entry>) this.serviceData.entrySet()) {
            parcel.writeParcelable((Parcelable) entry.getKey(), i);
            parcel.writeByteArray((byte[]) entry.getValue());
        }
        parcel.writeInt(this.txPowerLevel);
        parcel.writeString(this.deviceName);
        parcel.writeByteArray(this.rawBytes);
    }

    public ScanRecord(Parcel parcel) {
        this.deviceName = null;
        this.advertiseFlags = parcel.readInt();
        this.serviceUuids = parcel.createTypedArrayList(ParcelUuid.CREATOR);
        this.deviceClass = parcel.readInt();
        this.manufacturerData = parcel.readSparseArray(byte[].class.getClassLoader());
        this.majorVersion = parcel.readInt();
        this.minorVersion = parcel.readInt();
        this.extraSparseData = parcel.readSparseArray(byte[].class.getClassLoader());
        int readInt = parcel.readInt();
        // The count written first sizes the map, and each pair is read key first, value second, as
        // writeToParcel emits them.
        this.serviceData = new HashMap(readInt);
        for (int i = 0; i < readInt; i++) {
            this.serviceData.put((ParcelUuid) parcel.readParcelable(ParcelUuid.class.getClassLoader()), parcel.createByteArray());
        }
        this.txPowerLevel = parcel.readInt();
        this.deviceName = parcel.readString();
        this.rawBytes = parcel.createByteArray();
    }

    private static String getServiceDataString(Map map) {
        StringBuilder stringBuilder = new StringBuilder("{");
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Object key = ((Map.Entry) it.next()).getKey();
            stringBuilder.append(key);
            stringBuilder.append("=");
            // Prints each value in decimal, so bytes {1, -1} appear as [1, -1]; entries are joined
            // with a comma and a space.
            stringBuilder.append(Arrays.toString((byte[]) map.get(key)));
            if (it.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }



    /**
     * The Parcelable contract requires this public static field named CREATOR to rebuild instances
     * from a Parcel.
     */
    public static final Parcelable.Creator<ScanRecord> CREATOR = new ScanRecordCreator ();
}
