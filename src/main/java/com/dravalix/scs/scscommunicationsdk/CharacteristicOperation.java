/*
 * Lists seven operation kinds; OperationSwitchMaps turns their ordinals into switch case numbers.
 */
package com.dravalix.scs.scscommunicationsdk;

public enum CharacteristicOperation {
    WRITE,
    READ,
    WRITE_DESCRIPTOR,
    READ_DESCRIPTOR,
    ENABLE_NOTIFICATIONS,
    ENABLE_INDICATIONS,
    ENABLE_SERVICE_CHANGED_INDICATIONS;

    CharacteristicOperation() {
    }
}
