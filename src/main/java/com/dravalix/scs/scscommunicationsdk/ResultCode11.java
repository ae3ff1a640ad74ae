/*
 * StatusCode subclass whose shared INSTANCE carries code 11; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode11 extends StatusCode {
    public static final ResultCode11 INSTANCE = new ResultCode11(11);

    public ResultCode11(int code) {
        super(code);
    }
}
