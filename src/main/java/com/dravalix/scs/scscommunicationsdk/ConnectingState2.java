/*
 * Stateless payload singleton whose shared instance is made once when the class first loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ConnectingState2 extends PayloadBase {
    public static final ConnectingState2 instance;

    public ConnectingState2() {
    }

    static {
        ConnectingState2 state = new ConnectingState2();
        instance = state;
    }
}
