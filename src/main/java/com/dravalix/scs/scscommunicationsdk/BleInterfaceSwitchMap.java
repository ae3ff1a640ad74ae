/*
 * Builds, once when the class loads, int arrays that turn BleInterface and CommandType ordinals
 * into fixed case numbers starting at 1, so a switch depends on those numbers and not on
 * declaration order. Each slot is set in its own try block, so a missing enum constant only leaves
 * its slot at 0 and class initialisation still completes.
 */
package com.dravalix.scs.scscommunicationsdk;

/**
 * Switch lookup tables for BleInterface and CommandType ordinals.
 */
public abstract class BleInterfaceSwitchMap {
    /**
     * Indexed by BleInterface ordinal: Diagnostic reads 1, AssetTrack reads 2, and any other
     * constant reads 0.
     */
    public static final int[] $SwitchMap$com$wdtl$scs$scscommunicationsdk$BleInterface;

    static {
        int[] bleInterfaceMap = new int[BleInterface.values().length];
        try {
            bleInterfaceMap[BleInterface.Diagnostic.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            bleInterfaceMap[BleInterface.AssetTrack.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$wdtl$scs$scscommunicationsdk$BleInterface = bleInterfaceMap;
        // Same scheme for commands: REBOOT 1, RESET_LIFETIME_COUNTS 2, RESET_STATISTICS 3,
        // RESET_USER_PARAMS 4.
        int[] commandTypeMap = new int[CommandType.values().length];
        try {
            commandTypeMap[CommandType.REBOOT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            commandTypeMap[CommandType.RESET_LIFETIME_COUNTS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            commandTypeMap[CommandType.RESET_STATISTICS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            commandTypeMap[CommandType.RESET_USER_PARAMS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
