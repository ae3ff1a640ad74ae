/*
 * Classifies a Bluetooth LE device's manufacturer-specific advertisement data as an iBeacon or
 * not. The device overload pulls that record and hands its bytes to the array overload, which
 * needs at least 25 bytes and a masked prefix match.
 */
package uk.co.gardaza.bluetoothlelib.device.beacon;

import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.gardaza.bluetoothlelib.device.adrecord.AdRecord;
import uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon.IBeaconConstants;
import uk.co.gardaza.bluetoothlelib.util.ByteUtils;

public final class BeaconUtils {

    /**
     * Synchronized on the class, so calls to getBeaconType never run at the same time.
     */
    public synchronized static BeaconType getBeaconType(final BluetoothLeDevice bluetoothLeDevice) {
        // A device with no manufacturer-specific record is reported as NOT_A_BEACON without
        // looking further.
        final AdRecord sdAd = bluetoothLeDevice.getAdRecordStore().getRecord(AdRecord.TYPE_MANUFACTURER_SPECIFIC_DATA);

        if (sdAd != null) {
            return getBeaconType(sdAd.getData());
        } else {
            return BeaconType.NOT_A_BEACON;
        }
    }

    public synchronized static BeaconType getBeaconType(final byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            // Shorter arrays are never IBEACON even with a matching prefix; null and empty arrays
            // take the outer else.
            if (bytes.length >= 25) {
                if (ByteUtils.doesArrayBeginWith(bytes, IBeaconConstants.MANUFACTURER_DATA_IBEACON_PREFIX, IBeaconConstants.MANUFACTURER_DATA_IBEACON_MASK)) {
                    return BeaconType.IBEACON;
                }
            }
            return BeaconType.NOT_A_BEACON;
        } else {
            return BeaconType.NOT_A_BEACON;
        }
    }
}
