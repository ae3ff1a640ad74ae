package com.dravalix.scs.scscommunicationsdk;

/**
 * A failure the SDK reports to its caller: a checked exception with the message and an error code
 * (0 when the caller gives none).
 */
public class SCSException extends Exception {
    private final int code;

    public SCSException(String message) {
        this(message, 0);
    }

    public SCSException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Same as (message, code), with the arguments in the other order.
     */
    public SCSException(int code, String message) {
        this(message, code);
    }

    public int getCode() {
        return code;
    }
}
