/*
 * Status code whose shared instance holds 0x1d, created once at class load; the constructor still
 * takes any value.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class StatusCode29 extends StatusCode {
    public static final StatusCode29 instance;

    public StatusCode29(int value) {
        super(value);
    }
    static {
        StatusCode29 statusCode = new StatusCode29(0x1d);
        instance = statusCode;
    }
}
