/*
 * StatusCode subclass whose shared INSTANCE carries code 12; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode12 extends StatusCode {
    public static final ResultCode12 INSTANCE = new ResultCode12(12);

    public ResultCode12(int code) {
        super(code);
    }
}
