/*
 * StatusCode subclass whose shared INSTANCE carries code 16; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode16 extends StatusCode {
    public static final ResultCode16 INSTANCE = new ResultCode16(16);

    public ResultCode16(int code) {
        super(code);
    }
}
