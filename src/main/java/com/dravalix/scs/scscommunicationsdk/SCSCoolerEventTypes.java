/*
 * Enumerates cooler communication event kinds, each carrying a fixed int code that differs from
 * its ordinal; for example READING_BLOCK has ordinal 1 but value 3.
 */
package com.dravalix.scs.scscommunicationsdk;

public enum SCSCoolerEventTypes {
    /**
     * UNSPECIFIED uses -1 and the other codes run from 3 to 35 with 14 skipped, so values are not
     * contiguous and cannot stand in for ordinals.
     */
    UNSPECIFIED(-1),
    READING_BLOCK(3),
    AUTH_REQUEST_SUCCESS(4),
    LOGIN_SUCCESS(5),
    AUTHORISATION_SUCCESS(6),
    TIMESTAMP_VALUE(7),
    GOT_SCS_STATUS_SUCCESS(8),
    GOT_LIFETIME_COUNTS_1_SUCCESS(9),
    GOT_LIFETIME_COUNTS_2_SUCCESS(10),
    GOT_BEACON_INFO_SUCCESS(11),
    READING_EVENTS_AND_STATS(12),
    LAST_CACHE_TIMESTAMP(13),
    CONNECTING_TO_SCS_COOLER(15),
    CONNECTED_TO_SCS_COOLER(16),
    DISCONNECTED_FROM_SCS_COOLER(17),
    COOLER_ERROR(18),
    GOT_CAPABILITIES(19),
    GOT_PARAMETER_DATA(20),
    GOT_PERIPHERAL_DATA(21),
    EXECUTE_COMMAND_COMPLETE(22),
    GOT_STORE_HOURS(23),
    UPDATED_STORE_HOURS(24),
    UPDATED_PARAMETER(25),
    UPDATED_BEACON_CONFIG(26),
    UPDATED_TIME_OFFSET(27),
    REQUEST_IGNORED(28),
    IDENTIFIERS_UPDATE_COMPLETED(29),
    BEGIN_GET_CAPABILITIES(30),
    GOT_PRODUCT_DETAILS(31),
    IDENTIFIERS_UPDATE_PROGRESS(32),
    CONTROLLER_RENAMED(33),
    RENAMING_CONTROLLER(34),
    LOG_RESET_1617(35);
    
    private final int value;

    private SCSCoolerEventTypes(int i) {
        this.value = i;
    }

    /**
     * Returns the code given to the constructor, never ordinal().
     */
    public final int getValue() {
        return this.value;
    }
}
