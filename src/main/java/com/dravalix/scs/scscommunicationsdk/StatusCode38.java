/*
 * Status code whose shared instance holds 0x26, created at class load; the constructor can still
 * build other values.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class StatusCode38 extends StatusCode {
    public static final StatusCode38 instance;

    public StatusCode38(int value) {
        super(value);
    }
    static {
        StatusCode38 statusCode = new StatusCode38(0x26);
        instance = statusCode;
    }
}
