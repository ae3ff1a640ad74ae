/*
 * StatusCode subclass whose shared INSTANCE carries code 17; the public constructor accepts any
 * code.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResultCode17 extends StatusCode {
    public static final ResultCode17 INSTANCE = new ResultCode17(17);

    public ResultCode17(int code) {
        super(code);
    }
}
