/*
 * StatusCode subclass whose shared INSTANCE carries code 28; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode28 extends StatusCode {
    public static final ResultCode28 INSTANCE = new ResultCode28(28);

    public ResultCode28(int code) {
        super(code);
    }
}
