/*
 * StatusCode subclass whose shared INSTANCE carries code 20; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode20 extends StatusCode {
    public static final ResultCode20 INSTANCE = new ResultCode20(20);

    public ResultCode20(int code) {
        super(code);
    }
}
