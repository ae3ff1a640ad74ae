/*
 * StatusCode subclass whose shared INSTANCE carries code 13; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode13 extends StatusCode {
    public static final ResultCode13 INSTANCE = new ResultCode13(13);

    public ResultCode13(int code) {
        super(code);
    }
}
