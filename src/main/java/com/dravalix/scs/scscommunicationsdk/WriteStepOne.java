/*
 * Stateless UpdateState singleton whose one instance is created when the class first loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class WriteStepOne extends UpdateState {
    public static final WriteStepOne instance;

    public WriteStepOne() {
    }

    static {
        WriteStepOne state = new WriteStepOne();
        instance = state;
    }
}
