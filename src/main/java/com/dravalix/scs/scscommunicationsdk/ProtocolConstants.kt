/*
 * Holds protocol version numbers as compile-time constants in a companion object. The class itself
 * cannot be created, because the private constructor's init block always throws AssertionError.
 */
package com.dravalix.scs.scscommunicationsdk

class ProtocolConstants
// Suppress default constructor for noninstantiability
private constructor() {
    init {
        throw AssertionError("Cannot be instantiated.")
    }

    companion object {
        // Declare our own supported version as a constant prefixed with LATEST_
        const val LATEST_MONITOR_PROTOCOL_VERSION = 64
        /**
         * First and latest monitor versions are both 64, so that range holds a single version.
         */
        const val FIRST_MONITOR_PROTOCOL_VERSION = 64
        const val PROTOCOL_VERSION_80_LANCER_CLICK = 80
        /**
         * The Lancer Click range likewise spans only version 80.
         */
        const val FIRST_LANCER_CLICK_PROTOCOL_VERSION = 80
        const val LATEST_LANCER_CLICK_PROTOCOL_VERSION = 80
        /**
         * Numbered protocol versions; 3, 10 and 19 have no constant here.
         */
        const val PROTOCOL_VERSION_2_HI_DENSITY_EVENTS_SYSTEM = 2
        const val PROTOCOL_VERSION_4_TIMES_AS_PERCENTAGES = 4
        const val PROTOCOL_VERSION_5_SCALE_POWER_AND_VOLTAGE = 5
        const val PROTOCOL_VERSION_6_ADD_DOOR_OPEN_STATS = 6
        const val PROTOCOL_VERSION_7_PROTOCOL_VERSION_IN_BLOCKS = 7
        const val PROTOCOL_VERSION_8_ADDED_LIGHTING_POWER = 8
        const val PROTOCOL_VERSION_9_NEW_CODES_STATS_CHANGED = 9
        const val PROTOCOL_VERSION_11_NEW_STATS_AND_HS_FW = 11
        const val PROTOCOL_VERSION_12 = 12
        const val PROTOCOL_VERSION_13_STATUS_IS_ALARM_CODE = 13
        const val PROTOCOL_VERSION_14_ASSET_TRACK_FUNCTION_SHUFFLE = 14
        const val PROTOCOL_VERSION_15_ACTIVITY_SENSOR = 15
        const val PROTOCOL_VERSION_16_IBEACON_AUTH = 16
        const val PROTOCOL_VERSION_17_HEADER_CRC = 17
        const val PROTOCOL_VERSION_18_18BIT_ADDRESSING = 18
        const val PROTOCOL_VERSION_20_EDDYSTONE = 20
        const val PROTOCOL_VERSION_21_EVAP_LOGGING = 21
        const val PROTOCOL_VERSION_22_GLOBAL_TEMP_OFFSET_STAT = 22
        const val PROTOCOL_VERSION_23_HUMIDTY_STAT = 23
        const val PROTOCOL_VERSION_30_AES_128 = 30
        const val PROTOCOL_VERSION_31_1700 = 31

        /**
         * The recognised SCS range is 2 to 23, so versions 30 and 31 above lie outside it.
         */
        const val LATEST_RECOGNISED_SCS_PROTOCOL_VERSION = 23
        const val OLDEST_RECOGNISED_PROTOCOL_VERSION = 2
    }
}
