/*
 * Status code whose shared instance carries 0x25, made once at class load; the public constructor
 * accepts any other value.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class StatusCode37 extends StatusCode {
    public static final StatusCode37 instance;

    public StatusCode37(int value) {
        super(value);
    }
    static {
        StatusCode37 statusCode = new StatusCode37(0x25);
        instance = statusCode;
    }
}
