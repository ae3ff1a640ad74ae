/* Stand-in for the outside BLE helper library: see BluetoothLeDevice. */
package uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon;

import android.os.Parcel;

import java.nio.ByteBuffer;
import java.util.UUID;

import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.gardaza.bluetoothlelib.device.adrecord.AdRecord;
import uk.co.gardaza.bluetoothlelib.device.beacon.BeaconDevice;
import uk.co.gardaza.bluetoothlelib.device.beacon.BeaconManufacturerData;

/** A device whose manufacturer data is an iBeacon frame: UUID, major, minor and calibrated power. */
public class IBeaconDevice extends BluetoothLeDevice implements BeaconDevice {
    private final Advertisement advertisement;

    public IBeaconDevice(BluetoothLeDevice device) {
        super(device.getDevice(), device.getRssi(), device.getScanRecord(), System.currentTimeMillis());
        setName(device.getName());
        advertisement = new Advertisement(getAdRecordStore().getRecord(AdRecord.TYPE_MANUFACTURER_SPECIFIC_DATA).getData());
    }

    protected IBeaconDevice(Parcel in) {
        super(in);
        advertisement = new Advertisement(getAdRecordStore().getRecord(AdRecord.TYPE_MANUFACTURER_SPECIFIC_DATA).getData());
    }

    public static final Creator<IBeaconDevice> CREATOR = new Creator<IBeaconDevice>() {
        @Override
        public IBeaconDevice createFromParcel(Parcel in) {
            return new IBeaconDevice(in);
        }

        @Override
        public IBeaconDevice[] newArray(int size) {
            return new IBeaconDevice[size];
        }
    };

    public BeaconManufacturerData getIBeaconAdvertisement() {
        return advertisement;
    }

    public String getUUID() {
        return advertisement.uuid.toString();
    }

    public int getMajor() {
        return advertisement.major;
    }

    public int getMinor() {
        return advertisement.minor;
    }

    public int getCalibratedTxPower() {
        return advertisement.calibratedTxPower;
    }

    /** Metres, from the log-distance path-loss model; -1 when there is no reading. */
    public double getAccuracy() {
        if (getRssi() == 0) {
            return -1;
        }
        return Math.pow(10d, (getCalibratedTxPower() - getRssi()) / 20d);
    }

    public IBeaconDistanceDescriptor getDistanceDescriptor() {
        double accuracy = getAccuracy();
        if (accuracy < 0) {
            return IBeaconDistanceDescriptor.UNKNOWN;
        } else if (accuracy < 0.5) {
            return IBeaconDistanceDescriptor.IMMEDIATE;
        } else if (accuracy < 3.0) {
            return IBeaconDistanceDescriptor.NEAR;
        }
        return IBeaconDistanceDescriptor.FAR;
    }

    /** Manufacturer data: company id (2), type and length (2), UUID (16), major (2), minor (2), power (1). */
    private static final class Advertisement extends BeaconManufacturerData {
        final UUID uuid;
        final int major;
        final int minor;
        final int calibratedTxPower;

        Advertisement(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            uuid = new UUID(buffer.getLong(4), buffer.getLong(12));
            major = buffer.getShort(20) & 0xFFFF;
            minor = buffer.getShort(22) & 0xFFFF;
            calibratedTxPower = data[24];
        }
    }
}
