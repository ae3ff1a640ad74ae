/*
 * Request built with zeroed RequestImpl fields and null authorisation that reports request type 8,
 * state 12 and not ready. Its last-seen time is the base timestamp, and it holds a volatile
 * ConfigBase slot.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class WriteCoolerIdRequest extends RequestImpl implements SCSWriteCoolerIdRequest, QueuedRequest {

    protected WriteCoolerIdRequest() {
        super(0L, null, 0L, false, 0, null);
    }

    @Override
    public final String toString() {
        return "WriteCoolerIdRequest";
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
        return 8;
    }

    @Override
    public final SCSAuthorisation getAuthorisation() {
        return super.getAuthorisation();
    }

    @Override
    public final SCSCoolerIdentifier getCoolerIdentifier() {
        throw null;
    }

    /**
     * Volatile, so a ConfigBase written by one thread is visible to others; it starts null.
     */
    public volatile ConfigBase cachedConfig;
}
