/*
 * StatusCode subclass whose shared INSTANCE carries code 24; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode24 extends StatusCode {
    public static final ResultCode24 INSTANCE = new ResultCode24(24);

    public ResultCode24(int code) {
        super(code);
    }
}
