/*
 * Stand-in for the Nexo vendor SDK's BLE error (no registry serves it): its type, which is also
 * its message. Only the members called.
 */
package com.dordelix.sdk.exception;

public class DordelixBleError extends Exception {

    public enum DordelixBleErrorType {
        NOT_ABLE_TO_CONNECT, DATA_SOURCE_NOT_FOUND
    }

    public DordelixBleError(DordelixBleErrorType type) {
        super(type.name());
    }
}
