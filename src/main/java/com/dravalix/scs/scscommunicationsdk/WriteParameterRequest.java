/*
 * Parameter-write request built with zeroed RequestImpl fields and null authorisation that reports
 * request type 3, state 12 and not ready, with its last-seen time taken from the base timestamp.
 * Equality demands the exact class plus base equality, and a volatile ConfigBase slot can be
 * shared across threads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class WriteParameterRequest extends RequestImpl implements SCSWriteParameterRequest, QueuedRequest {

    protected WriteParameterRequest() {
        // Arguments follow RequestImpl's order: timestamp 0, null authorisation, ID 0, no repeat,
        // timeout 0, null key.
        super(0L, null, 0L, false, 0, null);
    }

    @Override
    public final String toString() {
        return "WriteParameterRequest";
    }

    @Override
    public final long getLastSeen() {
        // With the zeroed constructor this yields 0.
        return getTimestamp();
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final int getState() {
        return 12;
    }

    @Override
    public final int getRequestType() {
        return 3;
    }

    @Override
    public final SCSAuthorisation getAuthorisation() {
        return super.getAuthorisation();
    }

    /**
     * Same reference gives true; a same-class object the base calls equal gives
     * true; anything else gives false.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact getClass match means another QueuedRequest type with the same base fields
        // still compares unequal.
        if (o != null && WriteParameterRequest.class.equals(o.getClass())) {
            if (super.equals(o)) {
                WriteParameterRequest other = (WriteParameterRequest) o;
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        super.hashCode();
        throw null;
    }

    @Override
    public final String getParameterType() {
        throw null;
    }

    @Override
    public final String getParameterName() {
        throw null;
    }

    @Override
    public final String getParameterValue() {
        throw null;
    }

    @Override
    public final Float getNumericValue() {
        throw null;
    }

    /**
     * Volatile, so a ConfigBase stored by one thread is seen by readers on others; null until
     * assigned.
     */
    public volatile ConfigBase cachedConfig;
}
