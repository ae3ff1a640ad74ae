/*
 * Exposes one shared ConnectedState instance, a BleState with no own behavior.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ConnectedState extends BleState {
    public static final ConnectedState INSTANCE = new ConnectedState();
}
