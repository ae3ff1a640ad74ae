/*
 * Holds one event block as plain mutable fields: the start address, the raw timestamp, the status,
 * the protocol version and CRC, the header and event bytes, and flags set while reading. The
 * companion supplies the item-type codes and the 16-bit status values that these fields are
 * compared against.
 */
package com.dravalix.scs.scscommunicationsdk

class VOEventBlock {
    var startAddress = 0
    var rawTimestamp: Long = 0
    var status = 0
    var protocolVersion = 0
    var dataCrc = 0
    var crcError = false
    var headerClockError = false
    /**
     * Both byte arrays are nullable and stay null until some caller assigns them.
     */
    var eventData: ByteArray? = null
    var headerData: ByteArray? = null
    var isFirstBlockToRead = false
    var dataChangedDuringRead = false
    var downloadComplete = false

    companion object {
        /**
         * This is an Int with the same value as STATUS_BLANK, while the item types below are
         * Bytes.
         */
        const val ITEM_TYPE_END_OF_BLOCK = 0xFFFF
        const val ITEM_TYPE_EVENT: Byte = 1
        const val ITEM_TYPE_ADVANCE_TIME_S: Byte = 2
        const val ITEM_TYPE_EXT_STATS_HEADER: Byte = 3
        const val ITEM_TYPE_STATS_HEADER: Byte = 4
        const val ITEM_TYPE_STATS_DONGLE: Byte = 5
        const val ITEM_TYPE_DIAG_HEADER: Byte = 6
        const val ITEM_TYPE_FIRMWARE_UPDATE_HEADER: Byte = 7
        const val ITEM_TYPE_LANCER_CLICK_HEADER: Byte = 0x0F
        /**
         * Status values are 16-bit patterns kept as Int, so they fit the Int status field without
         * conversion.
         */
        const val STATUS_INVALID = 0xF000
        const val STATUS_ACTIVE = 0xFF00
        const val STATUS_BUFFER1 = 0xAAAA
        const val STATUS_BUFFER2 = 0xAAAB
        const val STATUS_BLANK = 0xFFFF
        const val STATUS_FULL = 0x0000
    }
}
