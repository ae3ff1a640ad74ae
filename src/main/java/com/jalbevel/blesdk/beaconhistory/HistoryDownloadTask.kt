/*
 * Downloads a beacon's stored history records over GATT as a chain of asynchronous steps. The
 * steps are: authenticate by signing a challenge, read the device clock to get an offset from
 * wall-clock time, read the record count, optionally look up a start position by time, then
 * collect records until the expected count arrives. Each step finds its characteristic by UUID
 * across all services, and most steps install a fresh peripheral callback that replaces the
 * previous one before they write or read to trigger the device's reply. Because the peripheral
 * holds one callback at a time, the steps must run one after another, each started from the
 * previous step's onSuccess, as obtainHistoricalData does. Multi-byte numbers on the wire are
 * little-endian.
 */
package com.jalbevel.blesdk.beaconhistory

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import com.jalbevel.blesdk.ble.BluetoothPeripheral
import com.jalbevel.blesdk.ble.BluetoothPeripheralCallback
import com.jalbevel.blesdk.ble.GattStatus
import com.jalbevel.blesdk.ble.WriteType
import com.jalbevel.blesdk.utils.DeviceFrame
import com.jalbevel.blesdk.utils.EncryptionManager
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * Holds no per-download state of its own; each step keeps its state in locals captured by its
 * callback, so a second download started on the same peripheral would replace the first one's
 * callback.
 */
object HistoryDownloadTask {

    private var characteristics = mutableListOf<BluetoothGattCharacteristic>()

    /**
     * onSuccess fires right after writeCharacteristic is called with the signature, without
     * waiting for the write response.
     */
    interface InstrumentHistoricalDataAuthenticationCallback {
        fun onSuccess()
        fun onError()
    }

    interface InstrumentHistoricalDataTotalObtainingCallback {
        fun onSuccess(count: Long)
        fun onError()
    }

    interface InstrumentHistoricalDataTimeObtainingCallback {
        fun onSuccess(timeDiff: Long)
        fun onError()
    }

    /**
     * onProgress carries the two low bytes of the record count, low byte first, and is raised
     * once, synchronously after the first read is requested.
     */
    interface InstrumentHistoricalDataDataObtainingCallback {
        fun onSuccess(historyItems: List<HistoryItem>)
        fun onError()
        fun onProgress(list: List<Int>)
    }

    interface InstrumentHistoricalDataSearchObtainingCallback {
        fun onSuccess(value: Long)
        fun onError()
    }

    interface InstrumentHistoricalDataObtainingCallback {
        fun onSuccess(historyItems: List<HistoryItem>)
        fun onError()
    }

    /**
     * Reads a challenge from the authentication characteristic, signs it and writes the signature
     * back. The characteristic must exist and signData must return non-null, otherwise the !!
     * operators throw a NullPointerException instead of reaching onError.
     */
    private fun authenticateAccessToHistoricalData(
            packet: DeviceFrame,
            encryptionManager: EncryptionManager,
            callback: InstrumentHistoricalDataAuthenticationCallback
    ) {
        var historicalDataAuthCharacteristic: BluetoothGattCharacteristic? = null
        // If several services expose the same UUID, the last match wins because the loop keeps
        // overwriting the variable; the other lookups in this object behave the same way.
        packet.peripheral.services.forEach {
            it.characteristics.forEach {
                if (it.uuid == UUID.fromString("00001627-1212-efde-1623-785feabcd127")) {
                    historicalDataAuthCharacteristic = it
                }
            }
        }

        packet.peripheral.setPeripheralCallback(object : BluetoothPeripheralCallback() {
            override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
                // A read the beacon refused (after a rejected signature, say) ends the download in
                // onError instead of being decoded as data.
                if (status != GattStatus.SUCCESS) { callback.onError(); return }
                // The challenge is whatever value the read or notification delivered, signed
                // together with the frame's descriptor.
                val signature = encryptionManager.signData(packet.descriptor, value)
                packet.peripheral.writeCharacteristic(historicalDataAuthCharacteristic!!, signature!!, WriteType.WITH_RESPONSE)
                // Once the next step calls setPeripheralCallback, this callback is replaced, so
                // later updates on this characteristic are no longer handled here.
                callback.onSuccess()
            }
        })

        // Notifications are enabled only when the characteristic advertises NOTIFY or INDICATE. A
        // rejected startNotify is only printed, and the explicit read below still runs, so the
        // challenge arrives either way.
        historicalDataAuthCharacteristic!!.let {
            if (it.properties and PROPERTY_NOTIFY != 0 ||
                    it.properties and PROPERTY_INDICATE != 0) {
                try {
                    packet.peripheral.startNotify(it)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            packet.peripheral.readCharacteristic(it)
        }
    }

    /**
     * Writes a single 0x00 to the count characteristic and then reads it back to learn how many
     * records are stored.
     */
    internal fun obtainHistoricalDataTotal(
            packet: DeviceFrame,
            callback: InstrumentHistoricalDataTotalObtainingCallback
    ) {
        var characteristic: BluetoothGattCharacteristic? = null
        packet.peripheral.services.forEach {
            it.characteristics.forEach {
                if (it.uuid == UUID.fromString("00001624-1212-efde-1623-785feabcd127")) {
                    characteristic = it
                }
            }
        }

        packet.peripheral.setPeripheralCallback(object : BluetoothPeripheralCallback() {
            override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
                if (status != GattStatus.SUCCESS) { callback.onError(); return }
                // The count is a 16-bit little-endian value. For example, [0x2C, 0x01] gives 0x2C
                // + 0x100 = 300, a single byte [0x05] gives 5, an empty reply gives 0, and bytes
                // past the second are ignored.
                val totalNumberOfRecords = if (value.isEmpty()) 0 else {
                    var records = value.first().toInt().and(0xFF)
                    if (value.size > 1) {
                        val upper = (value.get(1).toInt().and(0xFF)).shl(8)
                        records += upper
                    }
                    records
                }
                callback.onSuccess(totalNumberOfRecords.toLong())
            }
        })

        characteristic!!.let {
            // The 0x00 write is issued before notifications are enabled and before the read.
            packet.peripheral.writeCharacteristic(it, ByteArray(1) { 0x00.toByte() }, WriteType.WITH_RESPONSE)
            if (it.properties and PROPERTY_NOTIFY != 0 ||
                    it.properties and PROPERTY_INDICATE != 0) {
                try {
                    packet.peripheral.startNotify(it)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            packet.peripheral.readCharacteristic(it)
        }
    }

    /**
     * Splits a list of byte values into little-endian 64-bit numbers, eight bytes per number. An
     * empty list, or one whose size is not a multiple of 8, yields an empty list rather than a
     * partial result.
     */
    internal fun byteArrayToInt64Array(bytes: List<Int>): List<Long> {
        if (bytes.isEmpty()) {
            return listOf()
        }
        val sizeOfInt64 = 8
        val remainder = bytes.size % sizeOfInt64
        if (remainder != 0) {
            return listOf()
        }
        val int64List = mutableListOf<Long>()
        for (i in 0 until bytes.size step sizeOfInt64) {
            // Each element is masked to its low byte, so an out-of-range int contributes only bits
            // 0 to 7.
            val int1 = bytes[i].toLong().and(0xff)
            val b2: Long = bytes.get(i + 1).toLong().and(0xff).shl(8)
            val b3: Long = bytes.get(i + 2).toLong().and(0xff).shl(16)
            val b4: Long = bytes.get(i + 3).toLong().and(0xff).shl(24)
            val b5: Long = bytes.get(i + 4).toLong().and(0xff).shl(32)
            val b6: Long = bytes.get(i + 5).toLong().and(0xff).shl(40)
            val b7: Long = bytes.get(i + 6).toLong().and(0xff).shl(48)
            val b8: Long = bytes.get(i + 7).toLong().and(0xff).shl(56)
            // Example: [0x10, 0x27, 0, 0, 0, 0, 0, 0] gives 0x2710 = 10000. A top byte of 0x80 or
            // more yields a negative value, since Kotlin's Long is signed.
            val uInt64: Long = int1 or b2 or b3 or b4 or b5 or b6 or b7 or b8
            int64List.add(uInt64)
        }
        return int64List
    }

    /**
     * Reads the device's time characteristic and turns it into an offset from the phone's clock,
     * which the search and data steps receive as timeDiff.
     */
    internal fun obtainHistoricalDataTime(
            packet: DeviceFrame,
            callback: InstrumentHistoricalDataTimeObtainingCallback
    ) {
        var characteristic: BluetoothGattCharacteristic? = null
        packet.peripheral.services.forEach {
            it.characteristics.forEach {
                if (it.uuid == UUID.fromString("00001528-1212-efde-1523-785feabcd127")) {
                    characteristic = it
                }
            }
        }

        packet.peripheral.setPeripheralCallback(object : BluetoothPeripheralCallback() {
            override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
                if (status != GattStatus.SUCCESS) { callback.onError(); return }
                val bytes = value.toMutableList()
                // Short replies are zero-padded to 16 bytes so that both eight-byte slices exist.
                // For example, a 4-byte reply [0xE8, 0x03, 0, 0] becomes the value 1000 followed
                // by zeros.
                while (bytes.size < 16) {
                    bytes.add(0x00)
                }
                val result: List<Int> = bytes.map { it.toInt().and(0xFF) }
                val now = Calendar.getInstance().timeInMillis
                // The first eight bytes always form exactly one value, so single() cannot fail
                // here.
                val int64Array = byteArrayToInt64Array(result.subList(0, 8))
                val sinceBoot = int64Array.single()
                val sinceLast = byteArrayToInt64Array(result.subList(8, result.size - 1))
                // The offset is current epoch milliseconds minus the device's first value: with
                // now = 1,700,000,000,000 and sinceBoot = 60,000, timeDiff is 1,699,999,940,000.
                val timeDiff = now - sinceBoot
                callback.onSuccess(timeDiff)
            }
        })

        characteristic!!.let {
            if (it.properties and PROPERTY_NOTIFY != 0 ||
                    it.properties and PROPERTY_INDICATE != 0) {
                try {
                    packet.peripheral.startNotify(it)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            packet.peripheral.readCharacteristic(it)
        }
    }

    /**
     * Collects one HistoryItem per update on the data characteristic until exactly total items
     * have arrived. It then sets the read flag, stops notifications and delivers the list. If
     * fewer updates arrive, neither onSuccess nor onError is called.
     */
    internal fun obtainHistoricalDataData(
            packet: DeviceFrame,
            total: Long,
            timeDiff: Long,
            callback: InstrumentHistoricalDataDataObtainingCallback
    ) {
        // Captured by the callback below and filled across many updates, so it lives for the whole
        // download.
        val historyItems = mutableListOf<HistoryItem>()

        var historicalDataCharacteristics: BluetoothGattCharacteristic? = null
        var historicalDataReadFlagCharacteristic: BluetoothGattCharacteristic? = null

        packet.peripheral.services.forEach {
            it.characteristics.forEach {
                if (it.uuid == UUID.fromString("00001626-1212-efde-1623-785feabcd127")) {
                    historicalDataCharacteristics = it
                }
                if (it.uuid == UUID.fromString("00001629-1212-efde-1623-785feabcd127")) {
                    historicalDataReadFlagCharacteristic = it
                }
            }
        }

        // Becomes the two-byte payload handed to onProgress.
        val progress = mutableListOf<Int>()

        val INT_LENGTH = 4

        // Little-endian bytes of the total; only the two low bytes are sent
        val totalBytes = (0 until INT_LENGTH).map { i ->
            val offset = (INT_LENGTH - 1 - i) * 8
            (total.toInt() and (0xFF shl offset)) ushr offset
        }.reversed().map { it.toInt().and(0xFF) }

        // Example: total 291 (0x0123) maps to [0x23, 0x01, 0x00, 0x00], so progress is [0x23,
        // 0x01].
        progress.addAll(totalBytes.subList(0, 2))

        packet.peripheral.setPeripheralCallback(object : BluetoothPeripheralCallback() {
            override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
                // Updates from any other characteristic, including the sequence-read one, reach
                // this callback and are dropped here.
                if (characteristic.uuid != historicalDataCharacteristics?.uuid) return
                if (status != GattStatus.SUCCESS) { callback.onError(); return }
                // Each reply becomes one record, whatever its length. HistoryItem gets the frame
                // and the clock offset along with the raw bytes.
                historyItems.add(HistoryItem(packet, value, timeDiff))
                // The test is an exact match against total truncated to Int, so it fires once.
                // Extra updates push the size past total and never trigger it again.
                if (historyItems.size == total.toInt()) {
                    // The 0x01 write on the read-flag characteristic comes before
                    // notifications stop and before results are delivered to the caller.
                    packet.peripheral.writeCharacteristic(historicalDataReadFlagCharacteristic!!, ByteArray(1) { 0x01.toByte() }, WriteType.WITH_RESPONSE)
                    packet.peripheral.stopNotify(historicalDataCharacteristics!!)
                    callback.onSuccess(historyItems)
                }
            }
        })

        historicalDataCharacteristics!!.let {
            if (it.properties and PROPERTY_NOTIFY != 0 ||
                    it.properties and PROPERTY_INDICATE != 0) {
                try {
                    packet.peripheral.startNotify(it)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            packet.peripheral.readCharacteristic(it)
            // onProgress runs synchronously right after the read is requested, before any record
            // arrives. In obtainHistoricalData it starts the sequence-read write with these two
            // bytes.
            callback.onProgress(progress)
        }
    }

    /**
     * Finds the record position that matches a start time. With no start time it skips the device
     * entirely and returns total, so the data step waits for every record.
     */
    internal fun obtainHistoricalDataSearch(
            packet: DeviceFrame,
            total: Long,
            timeDiff: Long,
            startTimestamp: Long?,
            callback: InstrumentHistoricalDataSearchObtainingCallback
    ) {
        if (startTimestamp == null) {
            callback.onSuccess(total)
            return
        }

        var searchCharacteristic: BluetoothGattCharacteristic? = null

        packet.peripheral.services.forEach {
            it.characteristics.forEach {
                if (it.uuid == UUID.fromString("0000162a-1212-efde-1623-785feabcd127")) {
                    searchCharacteristic = it
                }
            }
        }

        packet.peripheral.setPeripheralCallback(object : BluetoothPeripheralCallback() {
            override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
                if (status != GattStatus.SUCCESS) { callback.onError(); return }
                val bytes = value.toMutableList()
                // A reply shorter than eight bytes is zero-padded, so [0x0A] reads as position 10;
                // bytes beyond the eighth are ignored.
                while (bytes.size < 8) {
                    bytes.add(0x00)
                }
                val intArray = bytes.map { it.toInt().and(0xFF) }
                val result = byteArrayToInt64Array(intArray.subList(0, 8))
                if (result.size != 1) {
                    return
                }
                val position = result.single()
                callback.onSuccess(position)
            }
        })

        searchCharacteristic!!.let {
            // The device receives the start time minus the clock offset, in whole seconds, as a
            // 4-byte little-endian int. It is clamped to 0 when the start is earlier than the
            // offset. For example, startTimestamp 5,000,000 and timeDiff 2,000,000 give 3000,
            // written as [0xB8, 0x0B, 0x00, 0x00].
            packet.peripheral.writeCharacteristic(it, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(((if (startTimestamp < timeDiff) 0 else startTimestamp - timeDiff) / 1000).toInt()).array(), WriteType.WITH_RESPONSE)
            if (it.properties and PROPERTY_NOTIFY != 0 ||
                    it.properties and PROPERTY_INDICATE != 0) {
                try {
                    packet.peripheral.startNotify(it)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            packet.peripheral.readCharacteristic(it)
        }
    }

    /**
     * Enables notifications on the sequence-read characteristic and writes the progress bytes to
     * it. It installs no callback, so any replies go to whichever callback was set last; in
     * obtainHistoricalData that is the data step's.
     */
    internal fun obtainHistoricalDataSequenceRead(packet: DeviceFrame, progress: List<Int>) {
        var characteristic: BluetoothGattCharacteristic? = null

        packet.peripheral.services.forEach {
            it.characteristics.forEach {
                if (it.uuid == UUID.fromString("00001628-1212-efde-1623-785feabcd127")) {
                    characteristic = it
                }
            }
        }

        characteristic!!.let {
            if (it.properties and PROPERTY_NOTIFY != 0 ||
                    it.properties and PROPERTY_INDICATE != 0) {
                try {
                    packet.peripheral.startNotify(it)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            // Each Int is narrowed with toByte, so only its low eight bits are sent.
            packet.peripheral.writeCharacteristic(it, progress.map { it.toByte() }.toByteArray(), WriteType.WITH_RESPONSE)
        }
    }

    /**
     * Runs the whole download: authenticate, read the clock offset, read the count, search for a
     * start position, then read records. Every failure along the chain ends in the single onError,
     * and a count of 0 finishes with an empty list without searching or reading.
     */
    fun obtainHistoricalData(
            packet: DeviceFrame,
            encryptionManager: EncryptionManager,
            date: Date? = null,
            callback: InstrumentHistoricalDataObtainingCallback
    ) {
        authenticateAccessToHistoricalData(packet, encryptionManager, object : InstrumentHistoricalDataAuthenticationCallback {
            override fun onSuccess() {
                obtainHistoricalDataTime(packet, object : InstrumentHistoricalDataTimeObtainingCallback {
                    override fun onSuccess(timeDiff: Long) {
                        obtainHistoricalDataTotal(packet, object : InstrumentHistoricalDataTotalObtainingCallback {
                            override fun onSuccess(total: Long) {
                                if (total.toInt() == 0) {
                                    callback.onSuccess(listOf())
                                    return
                                }
                                // HistoryManager builds the date with Instant.ofEpochSecond from a
                                // start time in milliseconds, so Date.time / 1000 gives back those
                                // milliseconds, the unit of timeDiff.
                                obtainHistoricalDataSearch(packet, total, timeDiff, date?.let { it.time / 1000 }, object : InstrumentHistoricalDataSearchObtainingCallback {
                                    override fun onSuccess(start: Long) {
                                        // The position returned by the search step, not total, is
                                        // passed on as the number of records the data step waits
                                        // for. With a null date the two are equal.
                                        obtainHistoricalDataData(packet, start, timeDiff, object : InstrumentHistoricalDataDataObtainingCallback {
                                            override fun onSuccess(historyItems: List<HistoryItem>) {
                                                callback.onSuccess(historyItems)
                                            }
                                            override fun onError() {
                                                callback.onError()
                                            }
                                            // Sequence read is triggered from onProgress, so it
                                            // starts only after the data step has installed its
                                            // callback and requested its first read.
                                            override fun onProgress(list: List<Int>) {
                                                obtainHistoricalDataSequenceRead(packet, list)
                                            }
                                        })
                                    }
                                    override fun onError() {
                                        callback.onError()
                                    }
                                })
                            }
                            override fun onError() {
                                callback.onError()
                            }
                        })
                    }
                    override fun onError() {
                        callback.onError()
                    }
                })
            }
            override fun onError() {
                callback.onError()
            }
        })
    }

    interface Callback {
        fun onLogMessage(message: String)
        fun onDownloadStarted()
        fun onDownloadProgress(progress: Int, total: Int)
        fun onDownloadComplete(historyItems: ArrayList<HistoryItem>, item: HistoryItem)
    }

}
