/*
 * StatusCode subclass whose shared INSTANCE carries code 10; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode10 extends StatusCode {
    public static final ResultCode10 INSTANCE = new ResultCode10(10);

    public ResultCode10(int code) {
        super(code);
    }
}
