package com.dravalix.scs.scscommunicationsdk;

/**
 * A fatal SDK error, thrown while setting up the communication or loading its files (for example
 * 0 missing settings, 1 invalid settings, 3 invalid certificate, 4 security, 6 and 7 identifiers
 * file missing or invalid). Unchecked, and not an {@link SCSException}, so callers catch it apart.
 */
public class SCSError extends RuntimeException {
    /**
     * One of the codes listed above, fixed when the error is made.
     */
    private final int code;

    public SCSError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
