/*
 * Exposes one shared DisconnectedState instance, extending StateBase rather than BleState.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class DisconnectedState extends StateBase {
    public static final DisconnectedState INSTANCE = new DisconnectedState();
}
