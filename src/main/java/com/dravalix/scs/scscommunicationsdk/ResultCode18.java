/*
 * StatusCode subclass whose shared INSTANCE carries code 18; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode18 extends StatusCode {
    public static final ResultCode18 INSTANCE = new ResultCode18(18);

    public ResultCode18(int code) {
        super(code);
    }
}
