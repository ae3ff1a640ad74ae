/*
 * String keys for three failure cases: a data source that is not found, a failed data save and a
 * disconnected device.
 */
package com.torneren.thirdpartysdk;

public class ExceptionMessage {
    public static final String DATA_SOURCE_NOT_FOUND = "DATA_SOURCE_NOT_FOUND";
    public static final String DATA_SAVE_EXCEPTION = "DATA_SAVE_EXCEPTION";
    public static final String DEVICE_DISCONNECTED = "DEVICE_DISCONNECTED";
}
