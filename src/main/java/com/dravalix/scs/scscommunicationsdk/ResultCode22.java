/*
 * StatusCode subclass whose shared INSTANCE carries code 22; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode22 extends StatusCode {
    public static final ResultCode22 INSTANCE = new ResultCode22(22);

    public ResultCode22(int code) {
        super(code);
    }
}
