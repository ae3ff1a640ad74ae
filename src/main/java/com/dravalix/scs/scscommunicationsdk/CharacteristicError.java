/*
 * Enumerates four characteristic failures: read, write, null characteristic and missing property.
 */
package com.dravalix.scs.scscommunicationsdk;

public enum CharacteristicError {
    ERROR_READ_CHARACTERISTIC,
    ERROR_WRITE_CHARACTERISTIC,
    ERROR_CHARACTERISTIC_NULL,
    ERROR_CHARACTERISTIC_PROPERTY_MISSING
}
