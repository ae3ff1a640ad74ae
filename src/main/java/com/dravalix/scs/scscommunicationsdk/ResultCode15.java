/*
 * StatusCode subclass whose shared INSTANCE carries code 15; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode15 extends StatusCode {
    public static final ResultCode15 INSTANCE = new ResultCode15(15);

    public ResultCode15(int code) {
        super(code);
    }
}
