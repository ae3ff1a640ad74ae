/*
 * Exposes one shared ScanningState instance, extending StateBase rather than BleState.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ScanningState extends StateBase {
    public static final ScanningState INSTANCE = new ScanningState();
}
