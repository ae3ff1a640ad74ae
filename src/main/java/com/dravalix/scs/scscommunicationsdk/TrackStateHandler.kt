package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothGattCharacteristic
import app.ble.CoolerCallbackTask
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_BEGIN_DATA_COLLECTION
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_COOLER_INFO
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_IBEACON
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_BOTTLER_ASSET
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_COOLER_MODEL
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_EVENTS_BLOCK
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_EVENTS_BLOCK_HEADER
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_EVENTS_START_ADDRESS
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_LIFETIME_COUNTS_1
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_LIFETIME_COUNTS_2
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_OEM_SERIAL
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_STATUS
import com.dravalix.scs.scscommunicationsdk.TrackStateMachineStates.DEVICE_STATE_READ_SCS_TIMESTAMP
import java.nio.ByteBuffer
import java.util.UUID
import timber.log.Timber

/**
 * The track state machine ([CoolerSession.trackStateHandler]). After the authorisation it reads
 * the cooler's clock, its OEM serial, bottler asset number and model, its status and lifetime
 * counts, its iBeacon identity and settings, then its event log block by block, oldest first,
 * skipping the blocks with nothing newer than the request's track id (the raw timestamp of the
 * newest events and statistics the app already has). The cooler info then goes to the app and the
 * link is let go; the blocks read are decoded once it has closed ([CoolerSession.startDecoder]).
 *
 * Memory is read with the asset track Rx request ([writeAssetRxWithRetries], at most 16 bytes a
 * read, retried by RetryTask); the cooler answers with a notification on the notify
 * characteristic: the request's four bytes, then the data. The memory map is not in this SDK's
 * sources; this one (little-endian) is the plainest the reads need, and the simulated cooler of
 * the tests keeps the same:
 *  - 0x0000, 4: the clock, a raw timestamp (seconds) u32
 *  - 0x0010, 16: status: alarm code u8, temperature unit (ASCII) u8, status flags u16,
 *    temperature (tenths) s16, average ambient temperature s16, door and motion sensor ports u8
 *    each, hardware id, OTA and high side code revisions u16 each
 *  - 0x0020, 16: lifetime counts: operating hours, hours outside the voltage range, voltage surge
 *    events, compressor starts, u32 each
 *  - 0x0030, 16: lifetime counts: compressor run hours u32, door openings u32, average compressor
 *    outlet temperature s16, 6 spare bytes
 *  - 0x0040, 16: the iBeacon UUID, big-endian (as the 0x49 command writes it)
 *  - 0x0050, 16: beacon settings: major, minor, advertising interval, rotation interval and low
 *    power rate u16 each, output power u8, a spare byte, flags u16, 2 spare bytes
 *  - 0x0060, 8: the event log: first block's address, block size, block count and index of the
 *    block being written, u16 each
 *  - each event log block: a 16-byte header (status u16 as [VOEventBlock]'s STATUS values, data
 *    bytes used u16, raw timestamps of the first and the last item u32 each, CRC-16/CCITT of the
 *    used data u16, 2 spare bytes), then the items, which the native decoder reads.
 */
internal object TrackStateHandler {
    /**
     * Addresses in the memory map above. Each read must ask for the length its state expects,
     * because reply() checks the size.
     */
    const val CLOCK_ADDRESS = 0x0000
    const val STATUS_ADDRESS = 0x0010
    const val COUNTS_1_ADDRESS = 0x0020
    const val COUNTS_2_ADDRESS = 0x0030
    const val IBEACON_UUID_ADDRESS = 0x0040
    const val IBEACON_SETTINGS_ADDRESS = 0x0050
    const val EVENT_LOG_ADDRESS = 0x0060
    /**
     * Block data starts after this header, so a block holds at most eventBlockSize - 16 data
     * bytes.
     */
    const val BLOCK_HEADER_SIZE = 16
    /**
     * The longest single memory read; longer block data is read in chunks of this size.
     */
    private const val MAX_READ = 16

    /**
     * Runs for every characteristic read or notification. A state returns at once and keeps
     * waiting until reply() or text() accepts the answer it asked for.
     */
    fun handle(session: CoolerSession, characteristic: BluetoothGattCharacteristic?) {
        with(session) {
            when (trackState) {
                DEVICE_STATE_BEGIN_DATA_COLLECTION -> {
                    // The active request must be a track request here; any other type makes the
                    // cast throw.
                    trackRequest = activeRequest as TrackRequestImpl
                    // Blocks left from an earlier request are dropped first, under the same lock
                    // used when blocks are added.
                    synchronized(frameBuffers) { frameBuffers.clear() }
                    // lastUpdate starts at the track id's timestamp and only ever rises, to the
                    // newest block timestamp seen.
                    lastUpdate = lastEventTimestamp
                    // The clock is read first: 4 bytes holding a raw timestamp in seconds.
                    read(this, CLOCK_ADDRESS, 4, DEVICE_STATE_READ_SCS_TIMESTAMP)
                }
                DEVICE_STATE_READ_SCS_TIMESTAMP -> {
                    val data = reply(this, characteristic) ?: return
                    // The u32 is held in a Long, so clock values above 0x7FFFFFFF stay positive.
                    rawTimestamp = u32(data, 0)
                    baseTimestamp = rawTimestamp
                    // Pairs the cooler's clock with how long the link had been up, in ms, at the
                    // moment it was read.
                    baseElapsedMillis = System.currentTimeMillis() - connectedAtMillis
                    mainHandler.post(CoolerCallbackTask(this, 10))
                    postCoolerProgress(SCSCoolerEventTypes.TIMESTAMP_VALUE, rawTimestamp.toString(), 10, 0, 0)
                    // The identifiers are characteristics rather than memory, so they are read
                    // with readText, not read().
                    readText(this, oemSerialCharacteristic, DEVICE_STATE_READ_SCS_OEM_SERIAL)
                }
                DEVICE_STATE_READ_SCS_OEM_SERIAL -> {
                    // A notification or a read of another characteristic returns null here, which
                    // keeps this state waiting.
                    oemSerial = text(this, characteristic, oemSerialCharacteristic) ?: return
                    readText(this, bottlerAssetCharacteristic, DEVICE_STATE_READ_SCS_BOTTLER_ASSET)
                }
                DEVICE_STATE_READ_SCS_BOTTLER_ASSET -> {
                    bottlerAssetName = getAssetNumberOrDefault(text(this, characteristic, bottlerAssetCharacteristic) ?: return)
                    readText(this, coolerModelCharacteristic, DEVICE_STATE_READ_SCS_COOLER_MODEL)
                }
                DEVICE_STATE_READ_SCS_COOLER_MODEL -> {
                    modelName = text(this, characteristic, coolerModelCharacteristic) ?: return
                    read(this, STATUS_ADDRESS, 16, DEVICE_STATE_READ_SCS_STATUS)
                }
                DEVICE_STATE_READ_SCS_STATUS -> {
                    val data = reply(this, characteristic) ?: return
                    alarmByte = data[0]
                    // One ASCII byte, masked so that bytes above 0x7F do not become negative
                    // chars.
                    temperatureUnit = (data[1].toInt() and 0xFF).toChar().toString()
                    statusCode = BinaryUtils.readUInt16LE(data, 2)
                    // Tenths of a degree, signed: bytes 0x2A 0xFF give -214, so -21.4.
                    temperature = s16(data, 4) / 10.0
                    averageAmbientTemperature = s16(data, 6)
                    // Ports are unsigned bytes, so 0xFF reads as 255, not -1.
                    doorSensorPort = data[8].toInt() and 0xFF
                    motionSensorPort = data[9].toInt() and 0xFF
                    hardwareId = BinaryUtils.readUInt16LE(data, 10)
                    otaCodeRevision = BinaryUtils.readUInt16LE(data, 12)
                    highSideCodeRevision = BinaryUtils.readUInt16LE(data, 14)
                    postCoolerProgress(SCSCoolerEventTypes.GOT_SCS_STATUS_SUCCESS, "status", 20, 0, 0)
                    read(this, COUNTS_1_ADDRESS, 16, DEVICE_STATE_READ_SCS_LIFETIME_COUNTS_1)
                }
                DEVICE_STATE_READ_SCS_LIFETIME_COUNTS_1 -> {
                    val data = reply(this, characteristic) ?: return
                    // Four u32 counts, at offsets 0, 4, 8 and 12.
                    totalOperatingHours = u32(data, 0)
                    totalTimeSpentOutsideVoltageRange = u32(data, 4)
                    // toInt keeps the low 32 bits, because the cooler info holds this count as an
                    // Int.
                    totalVoltageSurgeEvents = u32(data, 8).toInt()
                    totalCompressorStarts = u32(data, 12)
                    postCoolerProgress(SCSCoolerEventTypes.GOT_LIFETIME_COUNTS_1_SUCCESS, "lifetime counts 1", 30, 0, 0)
                    read(this, COUNTS_2_ADDRESS, 16, DEVICE_STATE_READ_SCS_LIFETIME_COUNTS_2)
                }
                DEVICE_STATE_READ_SCS_LIFETIME_COUNTS_2 -> {
                    val data = reply(this, characteristic) ?: return
                    totalCompressorRunHours = u32(data, 0)
                    totalDoorOpenings = u32(data, 4)
                    // Offsets 10 to 15 are spare and are not read.
                    averageCompressorOutletTemperature = s16(data, 8)
                    postCoolerProgress(SCSCoolerEventTypes.GOT_LIFETIME_COUNTS_2_SUCCESS, "lifetime counts 2", 40, 0, 0)
                    // The UUID and the settings share one state; the branch below tells the two
                    // replies apart by rxAddress.
                    read(this, IBEACON_UUID_ADDRESS, 16, DEVICE_STATE_READ_IBEACON)
                }
                DEVICE_STATE_READ_IBEACON -> {
                    val data = reply(this, characteristic) ?: return
                    // rxAddress still holds the address of the read just answered, since read()
                    // sets it before writing the request.
                    if (rxAddress == IBEACON_UUID_ADDRESS) {
                        // ByteBuffer is big-endian by default, the order the UUID is stored in;
                        // the two longs are its high and low halves.
                        val uuid = ByteBuffer.wrap(data)
                        beaconUuid = UUID(uuid.long, uuid.long).toString()
                        // Stays in the same state; the next reply is the settings block at 0x0050.
                        read(this, IBEACON_SETTINGS_ADDRESS, 16, DEVICE_STATE_READ_IBEACON)
                        return
                    }
                    // The settings are five u16 values at 0 to 9, output power at 10 and flags at
                    // 12; bytes 11, 14 and 15 are spare.
                    beaconMajor = BinaryUtils.readUInt16LE(data, 0)
                    beaconMinor = BinaryUtils.readUInt16LE(data, 2)
                    advertisingIntervalA = BinaryUtils.readUInt16LE(data, 4)
                    standbyTimerA = BinaryUtils.readUInt16LE(data, 6)
                    lowPowerAdvertisingRate = BinaryUtils.readUInt16LE(data, 8)
                    // Kept as a signed Byte, not masked.
                    outputPreferredA = data[10]
                    beaconFlags = BinaryUtils.readUInt16LE(data, 12)
                    // With no context the message is empty, but the progress is still posted.
                    postCoolerProgress(
                        SCSCoolerEventTypes.GOT_BEACON_INFO_SUCCESS,
                        contextRef.get()?.getString(R.string.scsc_got_beacon_info_success) ?: "", 50, 0, 0
                    )
                    mainHandler.post(CoolerCallbackTask(this, 5))
                    // The event log header is 8 bytes, so reply() expects a 12-byte answer to this
                    // read.
                    read(this, EVENT_LOG_ADDRESS, 8, DEVICE_STATE_READ_SCS_EVENTS_START_ADDRESS)
                }
                DEVICE_STATE_READ_SCS_EVENTS_START_ADDRESS -> {
                    val data = reply(this, characteristic) ?: return
                    eventLogAddress = BinaryUtils.readUInt16LE(data, 0)
                    eventBlockSize = BinaryUtils.readUInt16LE(data, 2)
                    eventBlockCount = BinaryUtils.readUInt16LE(data, 4)
                    // The oldest block is the one after the block being written, wrapping round:
                    // index 4 of 5 gives 0, and 2 of 5 gives 3. A count of 0 gives 0 so there is
                    // no division by zero.
                    firstEventBlock = if (eventBlockCount == 0) 0 else (BinaryUtils.readUInt16LE(data, 6) + 1) % eventBlockCount
                    // blockIndex counts blocks looked at from the oldest; it is not an address.
                    blockIndex = 0
                    postCoolerProgress(SCSCoolerEventTypes.READING_EVENTS_AND_STATS, "event log", 60, 0, eventBlockCount)
                    // With no blocks, nextBlock ends the request at once.
                    nextBlock(this)
                }
                DEVICE_STATE_READ_SCS_EVENTS_BLOCK_HEADER -> {
                    val data = reply(this, characteristic) ?: return
                    val status = BinaryUtils.readUInt16LE(data, 0)
                    // Data bytes used in the block. With 64-byte blocks at most 48 fit, and a
                    // larger count makes the block be skipped.
                    val used = BinaryUtils.readUInt16LE(data, 2)
                    // The last item's timestamp, at offset 8; the first item's timestamp at offset
                    // 4 is not read.
                    val last = u32(data, 8)
                    // Blank and invalid blocks hold nothing; a block with nothing newer than the
                    // track id was read by an earlier request.
                    if (status == VOEventBlock.STATUS_BLANK || status == VOEventBlock.STATUS_INVALID || used == 0
                        || used > eventBlockSize - BLOCK_HEADER_SIZE || last <= lastEventTimestamp
                    ) {
                        // A skipped block that holds data still raises lastUpdate, so its newest
                        // timestamp counts even though its data is not read.
                        if (status != VOEventBlock.STATUS_BLANK && status != VOEventBlock.STATUS_INVALID) {
                            lastUpdate = maxOf(lastUpdate, last)
                        }
                        // Skipped blocks count too, so the loop ends after eventBlockCount
                        // headers.
                        blockIndex++
                        nextBlock(this)
                        return
                    }
                    lastUpdate = maxOf(lastUpdate, last)
                    // rxAddress is the header's address; the block data follows at address + 16.
                    val frame = FrameBuffer(rxAddress)
                    // reply() returned data only when assetRxCharacteristic had a value, so the !!
                    // holds. The four request bytes go in front of the header, so used() reads at
                    // 6.
                    frame.header = assetRxCharacteristic!!.value.copyOf(4) + data
                    frame.data = ByteArray(0)
                    // The block is dated by its last item.
                    frame.timestamp = last
                    currentFrame = frame
                    // eventBlockCount is above 0 here. Progress runs from 60 to 100 across the
                    // blocks: block 3 of 10 gives 60 + 40 * 3 / 10 = 72.
                    postCoolerProgress(
                        SCSCoolerEventTypes.READING_BLOCK, String.format("block at 0x%04X", rxAddress),
                        60 + 40 * blockIndex / eventBlockCount, blockIndex + 1, eventBlockCount
                    )
                    readChunk(this, frame)
                }
                DEVICE_STATE_READ_SCS_EVENTS_BLOCK -> {
                    val data = reply(this, characteristic) ?: return
                    // A data reply with no frame in progress is dropped.
                    val frame = currentFrame ?: return
                    frame.data = frame.data + data
                    // Reads continue until the used count is reached: 40 used bytes take reads of
                    // 16, 16 and 8.
                    if (frame.data.size < used(frame)) {
                        readChunk(this, frame)
                        return
                    }
                    // Only complete frames are added to frameBuffers, under its lock.
                    frame.markComplete()
                    synchronized(frameBuffers) { frameBuffers.add(frame) }
                    currentFrame = null
                    blockIndex++
                    nextBlock(this)
                }
                else -> {}
            }
        }
    }

    /** Reads the next block's header, or ends the request once every block was looked at. */
    private fun nextBlock(session: CoolerSession) {
        with(session) {
            // This is also true at once when the log has no blocks.
            if (blockIndex >= eventBlockCount) {
                // All read: the cooler info goes to the app and the link is let go; the blocks
                // are decoded once it has closed.
                trackState = DEVICE_STATE_READ_COOLER_INFO
                mainHandler.post(CoolerCallbackTask(this, 12))
                Timber.d("%s track: %s blocks read", name(), frameBuffers.size)
                // The download counts as complete even when every block was skipped.
                dataDownloaded = true
                requestStatus = SCSRequestStatus.FINISHED_COMPLETE_DOWNLOAD
                // false here, whereas readText's failure path passes true.
                postCompletion(false)
                return
            }
            // Wraps round from the oldest block: first 3 of 5 visits blocks 3, 4, 0, 1, 2.
            val block = (firstEventBlock + blockIndex) % eventBlockCount
            // Log start 0x0100, block size 64 and block 2 give a header at 0x0180.
            read(this, eventLogAddress + block * eventBlockSize, BLOCK_HEADER_SIZE, DEVICE_STATE_READ_SCS_EVENTS_BLOCK_HEADER)
        }
    }

    /**
     * Reads the next part of a block's data, after its 16-byte header, at most 16 bytes at a time.
     */
    private fun readChunk(session: CoolerSession, frame: FrameBuffer) {
        val offset = frame.data.size
        // At offset 32 of 40 used bytes this reads 8 bytes from address + 16 + 32.
        read(
            session, frame.address + BLOCK_HEADER_SIZE + offset, minOf(MAX_READ, used(frame) - offset),
            DEVICE_STATE_READ_SCS_EVENTS_BLOCK
        )
    }

    /** The data bytes a block holds, from its header (which still starts with the read request's four bytes). */
    private fun used(frame: FrameBuffer): Int = BinaryUtils.readUInt16LE(frame.header, 4 + 2)

    /**
     * State, address and length are set before the request is written, so the answer can be
     * matched against them.
     */
    private fun read(session: CoolerSession, address: Int, length: Int, next: TrackStateMachineStates) {
        session.trackState = next
        session.rxAddress = address
        session.rxLength = length
        session.writeAssetRxWithRetries(address, length, false)
    }

    private fun readText(session: CoolerSession, characteristic: BluetoothGattCharacteristic?, next: TrackStateMachineStates) {
        session.trackState = next
        // A read that cannot start ends the request at once as an incomplete download. A started
        // read is answered in the next state.
        if (!session.readCharacteristic(characteristic, true, 10)) {
            session.requestStatus = SCSRequestStatus.FINISHED_INCOMPLETE_DOWNLOAD
            session.reportError(SCSException("Cannot read the cooler's identifiers", 0))
            session.postCompletion(true)
        }
    }

    /** The NUL-terminated text of [expected], when [characteristic] is its read. */
    private fun text(session: CoolerSession, characteristic: BluetoothGattCharacteristic?, expected: BluetoothGattCharacteristic?): String? {
        // Any other read, a notification or a null value returns null, which keeps the state
        // waiting.
        if (characteristic == null || characteristic !== expected) return null
        return BinaryUtils.bytesToAsciiString(session.getDecryptedValue(characteristic) ?: return null)
    }

    /** The data of a memory read, when [characteristic] carries the answer to the read last asked for. */
    private fun reply(session: CoolerSession, characteristic: BluetoothGattCharacteristic?): ByteArray? {
        // Only the notify characteristic carries memory replies.
        if (characteristic == null || characteristic !== session.notifyCharacteristic) return null
        val value = session.getDecryptedValue(characteristic) ?: return null
        // The reply must echo the request last written.
        val request = session.assetRxCharacteristic?.value ?: return null
        // An answer matches only when it is 4 + rxLength bytes long and starts with the same four
        // request bytes; a 16-byte read needs 20. Anything else is ignored.
        if (value.size != 4 + session.rxLength || request.size < 4 || !value.copyOf(4).contentEquals(request.copyOf(4))) {
            return null
        }
        // Drops the four echoed request bytes.
        return value.copyOfRange(4, value.size)
    }

    /**
     * A little-endian u32 widened to Long: FF FF FF FF gives 4294967295.
     */
    private fun u32(data: ByteArray, offset: Int): Long = BinaryUtils.readUInt32LE(data, offset)

    /**
     * Reads a u16, then narrows it to Short for the sign: 0xFFFF gives -1.
     */
    private fun s16(data: ByteArray, offset: Int): Int = BinaryUtils.readUInt16LE(data, offset).toShort().toInt()
}
