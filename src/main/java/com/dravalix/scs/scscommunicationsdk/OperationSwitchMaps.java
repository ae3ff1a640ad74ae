/*
 * Builds two ordinal-indexed case tables at class load, one for CharacteristicOperation and one
 * for OperationStatus, for switch statements over those enums; named constants get 1 upward in the
 * order written, others keep 0, and each entry is guarded against NoSuchFieldError like the error
 * tables.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class OperationSwitchMaps {
    public static final int[] $SwitchMap$com$wdtl$scs$scscommunicationsdk$CharacteristicOperation;
    public static final int[] $SwitchMap$com$wdtl$scs$scscommunicationsdk$OperationStatus;

    static {
        // CharacteristicOperation has seven constants, so this array has length 7: READ at ordinal
        // 1 holds 1, WRITE at ordinal 0 holds 2, and ENABLE_INDICATIONS and
        // ENABLE_SERVICE_CHANGED_INDICATIONS keep 0.
        int[] operations = new int[CharacteristicOperation.values().length];
        try {
            operations[CharacteristicOperation.READ.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            operations[CharacteristicOperation.WRITE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            operations[CharacteristicOperation.READ_DESCRIPTOR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            operations[CharacteristicOperation.WRITE_DESCRIPTOR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            operations[CharacteristicOperation.ENABLE_NOTIFICATIONS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$wdtl$scs$scscommunicationsdk$CharacteristicOperation = operations;
        // Six OperationStatus constants get 1 to 6; any other one keeps 0.
        int[] statuses = new int[OperationStatus.values().length];
        try {
            statuses[OperationStatus.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[OperationStatus.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[OperationStatus.CHARACTERISTIC_NULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[OperationStatus.DESCRIPTOR_NULL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[OperationStatus.GATT_NULL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[OperationStatus.PROPERTY_MISSING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$wdtl$scs$scscommunicationsdk$OperationStatus = statuses;
    }
}
