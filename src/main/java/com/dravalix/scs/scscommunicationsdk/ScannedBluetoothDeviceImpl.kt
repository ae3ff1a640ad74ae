/*
 * Holds one Bluetooth scan result, with its device, name, signal strength, scan time, bottler id
 * and two flags, as immutable values behind SCSScannedBluetoothDevice. As a Parcelable,
 * writeToParcel flattens the fields and the companion CREATOR, a BluetoothDeviceCreator, reads
 * them back in the same order. equals and hashCode cover all seven constructor values, so scans of
 * one device at different times or strengths are unequal.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import java.text.SimpleDateFormat
import java.util.Locale

internal class ScannedBluetoothDeviceImpl(
    private val bluetoothDevice: BluetoothDevice,
    private val bluetoothDeviceName: String,
    private val rssi: Int,
    private val scannedTime: Long,
    private val isValidSCSCooler: Boolean,
    private val bottlerId: Int,
    private val identifierUpdateRequired: Boolean
) : SCSScannedBluetoothDevice {

    /**
     * Used only by toString. format treats scannedTime as milliseconds since the epoch in the
     * default time zone and shows just the time of day.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    override fun getBluetoothDeviceName() : String {
        return bluetoothDeviceName
    }

    override fun getBluetoothDevice() : BluetoothDevice {
        return bluetoothDevice
    }

    /**
     * Zero: no file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * timeFormat is left out, since it is derived per instance and is not part of the scan data.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScannedBluetoothDeviceImpl) return false

        if (bluetoothDevice != other.bluetoothDevice) return false
        if (bluetoothDeviceName != other.bluetoothDeviceName) return false
        if (rssi != other.rssi) return false
        if (scannedTime != other.scannedTime) return false
        if (isValidSCSCooler != other.isValidSCSCooler) return false
        if (bottlerId != other.bottlerId) return false
        if (identifierUpdateRequired != other.identifierUpdateRequired) return false

        return true
    }

    override fun getRssi() : Int {
        return rssi
    }

    /**
     * Combines the same seven fields as equals with the usual multiplier 31, with booleans counted
     * as 1 or 0, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = bluetoothDevice.hashCode()
        result = 31 * result + bluetoothDeviceName.hashCode()
        result = 31 * result + rssi
        result = 31 * result + scannedTime.hashCode()
        result = 31 * result + (if (isValidSCSCooler) 1 else 0)
        result = 31 * result + bottlerId
        result = 31 * result + (if (identifierUpdateRequired) 1 else 0)
        return result
    }

    /**
     * This order must match BluetoothDeviceCreator.createFromParcel field for field, so a change
     * here needs the same change there.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(bluetoothDevice, flags)
        out.writeString(bluetoothDeviceName)
        out.writeInt(rssi)
        out.writeLong(scannedTime)
        out.writeInt(if (isValidSCSCooler) 1 else 0)
        out.writeInt(bottlerId)
        out.writeInt(if (identifierUpdateRequired) 1 else 0)
    }

    override fun isValid() : Boolean {
        return isValidSCSCooler
    }

    override fun getBottlerId() : Int {
        return bottlerId
    }

    override fun isIdentifierUpdateRequired() : Boolean {
        return identifierUpdateRequired
    }

    /**
     * bottlerId and identifierUpdateRequired are not shown.
     */
    override fun toString() : String {
        return "SCSScannedBluetoothDeviceImpl{" +
                "bluetoothDevice=$bluetoothDevice" +
                ", rssi=$rssi" +
                ", scannedTime=${timeFormat.format(scannedTime)}" +
                ", isValidSCSCooler=$isValidSCSCooler" +
                ", bluetoothDeviceName='$bluetoothDeviceName'" +
                "}"
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ScannedBluetoothDeviceImpl> = BluetoothDeviceCreator()
    }
}
