/*
 * Status code whose shared instance carries 0x13, made once at class load; the public constructor
 * can still make other values.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class StatusCode19 extends StatusCode {
    public static final StatusCode19 instance;

    public StatusCode19(int value) {
        super(value);
    }
    static {
        StatusCode19 statusCode = new StatusCode19(0x13);
        instance = statusCode;
    }
}
