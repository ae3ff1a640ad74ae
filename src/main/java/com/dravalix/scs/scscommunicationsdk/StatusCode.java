package com.dravalix.scs.scscommunicationsdk;

/**
 * Base class for status codes.
 */
public abstract class StatusCode {
    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    public final int value;

    public StatusCode() {
        this.value=0;
    }

    public StatusCode(int value) {
        this.value = value;
    }
}
