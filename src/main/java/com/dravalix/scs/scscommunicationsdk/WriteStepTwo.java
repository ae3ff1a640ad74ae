/*
 * Stateless UpdateState singleton whose shared instance is built once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class WriteStepTwo extends UpdateState {
    public static final WriteStepTwo instance;

    public WriteStepTwo() {
    }

    static {
        WriteStepTwo state = new WriteStepTwo();
        instance = state;
    }
}
