/*
 * When the class loads, fills an array by LogType ordinal with debug 1, info 2 and fault 3,
 * leaving any other type at 0. Each assignment is guarded on its own, so a missing constant does
 * not stop class initialisation.
 */
package com.dravalix.scs.scscommunicationsdk;

import com.dravalix.scs.scscommunicationsdk.logging.LogType;

/**
 * Switch lookup table for LogType ordinals.
 */
public abstract class LogTypeSwitchMap {

    static {
        int[] logTypeMap = new int[LogType.values().length];
        try {
            logTypeMap[LogType.debug.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            logTypeMap[LogType.info.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            logTypeMap[LogType.fault.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
