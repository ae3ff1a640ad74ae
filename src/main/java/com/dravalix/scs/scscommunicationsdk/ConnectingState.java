/*
 * Exposes one shared ConnectingState instance, a BleState with no own behavior.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ConnectingState extends BleState {
    public static final ConnectingState INSTANCE = new ConnectingState();
}
