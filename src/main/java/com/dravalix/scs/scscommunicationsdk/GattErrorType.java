package com.dravalix.scs.scscommunicationsdk;

/**
 * Enumeration holding current SCSCooler GATT error.
 */
public enum GattErrorType {
    /**
     * Names which stage of the Bluetooth GATT link failed.
     */
    ERROR_CONNECTION_STATE_CHANGE,
    ERROR_DISCOVERY_SERVICE,
    ERROR_GATT_NULL,
    ERROR_BLE_ADAPTER_OFF
}
