/*
 * Stateless UpdateState singleton; its shared instance is made once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class WriteStepFour extends UpdateState {
    public static final WriteStepFour instance;

    public WriteStepFour() {
    }

    static {
        WriteStepFour state = new WriteStepFour();
        instance = state;
    }
}
