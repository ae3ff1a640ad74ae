/*
 * Exposes one shared IdleState instance, a BleState with no own behavior.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class IdleState extends BleState {
    public static final IdleState INSTANCE = new IdleState();
}
