/*
 * Stand-in for the renamed outside BLE helper library (uk.co.gardaza.bluetoothlelib), which no
 * registry serves: only the members the app calls, written from its callers.
 */
package uk.co.gardaza.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import uk.co.gardaza.bluetoothlelib.device.adrecord.AdRecordStore;

/** One scanned device: the platform device, its advertisement (parsed into AD records) and RSSI. */
public class BluetoothLeDevice implements Parcelable {
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final AdRecordStore adRecordStore;
    private final long firstTimestamp;
    private int rssi;
    private long rssiTimestamp;
    private String name;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.firstTimestamp = timestamp;
        this.rssiTimestamp = timestamp;
        this.adRecordStore = new AdRecordStore(scanRecord);
    }

    protected BluetoothLeDevice(Parcel in) {
        this(in.readParcelable(BluetoothDevice.class.getClassLoader()), in.readInt(), in.createByteArray(), in.readLong());
        rssiTimestamp = in.readLong();
        name = in.readString();
    }

    public static final Creator<BluetoothLeDevice> CREATOR = new Creator<BluetoothLeDevice>() {
        @Override
        public BluetoothLeDevice createFromParcel(Parcel in) {
            return new BluetoothLeDevice(in);
        }

        @Override
        public BluetoothLeDevice[] newArray(int size) {
            return new BluetoothLeDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeLong(firstTimestamp);
        dest.writeLong(rssiTimestamp);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The name set from the advertisement, else the platform device's name. */
    public String getName() {
        return name != null ? name : device.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public AdRecordStore getAdRecordStore() {
        return adRecordStore;
    }

    public void updateRssiReading(long timestamp, int rssiReading) {
        rssiTimestamp = timestamp;
        rssi = rssiReading;
    }
}
