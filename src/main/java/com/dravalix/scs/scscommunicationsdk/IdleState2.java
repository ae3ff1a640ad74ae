/*
 * Stateless payload singleton; its single instance is built once when the class first loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class IdleState2 extends PayloadBase {
    public static final IdleState2 instance;

    public IdleState2() {
    }

    static {
        IdleState2 state = new IdleState2();
        instance = state;
    }
}
