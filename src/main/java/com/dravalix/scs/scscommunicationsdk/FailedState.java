/*
 * Stateless payload singleton whose shared instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class FailedState extends PayloadBase {
    public static final FailedState instance;

    public FailedState() {
    }

    static {
        FailedState state = new FailedState();
        instance = state;
    }
}
