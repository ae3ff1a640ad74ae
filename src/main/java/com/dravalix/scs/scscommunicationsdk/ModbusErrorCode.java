/*
 * Pairs each of five constants with an int code in ordNumber, from NO_ERROR as 0 to
 * NO_ACCESS_RIGHTS as 12.
 */
package com.dravalix.scs.scscommunicationsdk;

public enum ModbusErrorCode {
    NO_ERROR(0),
    ILLEGAL_FUNCTION(1),
    ILLEGAL_DATA_ADDRESS(2),
    ILLEGAL_DATA_VALUE(3),
    NO_ACCESS_RIGHTS(12);

    private final int ordNumber;

    ModbusErrorCode(int ordNumber) {
        this.ordNumber = ordNumber;
    }
}
