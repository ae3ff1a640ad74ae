/*
 * Stateless UpdateState singleton; the static field holds the instance made at class load.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class WriteStepThree extends UpdateState {
    public static final WriteStepThree instance;

    public WriteStepThree() {
    }

    static {
        WriteStepThree state = new WriteStepThree();
        instance = state;
    }
}
