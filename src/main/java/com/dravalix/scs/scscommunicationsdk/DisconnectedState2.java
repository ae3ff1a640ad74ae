/*
 * Stateless payload singleton; the static field keeps the one instance made when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class DisconnectedState2 extends PayloadBase {
    public static final DisconnectedState2 instance;

    public DisconnectedState2() {
    }

    static {
        DisconnectedState2 state = new DisconnectedState2();
        instance = state;
    }
}
