/*
 * Holds one public static BleConnection slot, null until some code assigns it.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class SharedConnection {
    public static BleConnection instance;
}
