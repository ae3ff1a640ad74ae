/*
 * StatusCode subclass whose shared INSTANCE carries code 14; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode14 extends StatusCode {
    public static final ResultCode14 INSTANCE = new ResultCode14(14);

    public ResultCode14(int code) {
        super(code);
    }
}
