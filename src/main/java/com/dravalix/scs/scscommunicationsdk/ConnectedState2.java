/*
 * Stateless payload singleton; its one shared instance is made when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ConnectedState2 extends PayloadBase {
    public static final ConnectedState2 instance;

    public ConnectedState2() {
    }

    static {
        ConnectedState2 state = new ConnectedState2();
        instance = state;
    }
}
