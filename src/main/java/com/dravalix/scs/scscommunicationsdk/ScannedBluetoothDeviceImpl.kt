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
    private val status: Int,
    private val paired: Boolean
) : SCSScannedBluetoothDevice {

    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    override fun getAddress() : String {
        return bluetoothDeviceName
    }

    override fun getBluetoothDevice() : BluetoothDevice {
        return bluetoothDevice
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScannedBluetoothDeviceImpl) return false

        if (bluetoothDevice != other.bluetoothDevice) return false
        if (bluetoothDeviceName != other.bluetoothDeviceName) return false
        if (rssi != other.rssi) return false
        if (scannedTime != other.scannedTime) return false
        if (isValidSCSCooler != other.isValidSCSCooler) return false
        if (status != other.status) return false
        if (paired != other.paired) return false

        return true
    }

    override fun getRssi() : Int {
        return rssi
    }

    override fun hashCode(): Int {
        var result = bluetoothDevice.hashCode()
        result = 31 * result + bluetoothDeviceName.hashCode()
        result = 31 * result + rssi
        result = 31 * result + scannedTime.hashCode()
        result = 31 * result + (if (isValidSCSCooler) 1 else 0)
        result = 31 * result + status
        result = 31 * result + (if (paired) 1 else 0)
        return result
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(bluetoothDevice, flags)
        out.writeString(bluetoothDeviceName)
        out.writeInt(rssi)
        out.writeLong(scannedTime)
        out.writeInt(if (isValidSCSCooler) 1 else 0)
        out.writeInt(status)
        out.writeInt(if (paired) 1 else 0)
    }

    override fun isValid() : Boolean {
        return isValidSCSCooler
    }

    override fun getBatteryLevel() : Int {
        return status
    }

    override fun isConnectable() : Boolean {
        return paired
    }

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
