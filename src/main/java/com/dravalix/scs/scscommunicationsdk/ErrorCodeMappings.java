/*
 * Builds, once when the class loads, three int tables indexed by the ordinal of a GattErrorType,
 * CharacteristicError or DescriptorError constant, so switch statements over those enums can
 * branch on a fixed case number. Each table's length follows its enum's values(); the named
 * constants get 1 to 4, or 1 to 3 for descriptors, in the order written, and every other ordinal
 * keeps the default 0.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class ErrorCodeMappings {
    public static final int[] $SwitchMap$com$wdtl$scs$scscommunicationsdk$GattErrorType;
    public static final int[] $SwitchMap$com$wdtl$scs$scscommunicationsdk$CharacteristicError;
    public static final int[] $SwitchMap$com$wdtl$scs$scscommunicationsdk$DescriptorError;

    static {
        int[] connectionErrors = new int[GattErrorType.values().length];
        // Each entry sits in its own try so that a constant absent from the enum at run time
        // throws NoSuchFieldError for that entry alone; it then stays 0 and the remaining entries
        // are still filled.
        try {
            connectionErrors[GattErrorType.ERROR_CONNECTION_STATE_CHANGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            connectionErrors[GattErrorType.ERROR_DISCOVERY_SERVICE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, ERROR_GATT_NULL stores 3 at its own ordinal, whatever position it holds
            // in GattErrorType.
            connectionErrors[GattErrorType.ERROR_GATT_NULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            connectionErrors[GattErrorType.ERROR_BLE_ADAPTER_OFF.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$wdtl$scs$scscommunicationsdk$GattErrorType = connectionErrors;
        int[] characteristicErrors = new int[CharacteristicError.values().length];
        try {
            characteristicErrors[CharacteristicError.ERROR_READ_CHARACTERISTIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            characteristicErrors[CharacteristicError.ERROR_WRITE_CHARACTERISTIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            characteristicErrors[CharacteristicError.ERROR_CHARACTERISTIC_NULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            characteristicErrors[CharacteristicError.ERROR_CHARACTERISTIC_PROPERTY_MISSING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$wdtl$scs$scscommunicationsdk$CharacteristicError = characteristicErrors;
        int[] descriptorErrors = new int[DescriptorError.values().length];
        try {
            descriptorErrors[DescriptorError.ERROR_READ_DESCRIPTOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            descriptorErrors[DescriptorError.ERROR_WRITE_DESCRIPTOR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            descriptorErrors[DescriptorError.ERROR_DESCRIPTOR_NULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$wdtl$scs$scscommunicationsdk$DescriptorError = descriptorErrors;
    }
}
