/*
 * Request reporting type 9, state 1 and ready, built with zeroed RequestImpl fields and null
 * authorisation, with a volatile slot for a CacheEntryBase response.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CoolerIdsRequest extends RequestImpl implements SCSCoolerIdsRequest, QueuedRequest {

    /**
     * Volatile, so an entry stored by one thread is seen by others; null until assigned.
     */
    public volatile CacheEntryBase cachedResponse;

    protected CoolerIdsRequest() {
        super(0L, null, 0L, false, 0, null);
    }

    @Override
    public final String toString() {
        return "CoolerIdsRequest";
    }

    @Override
    public final long getLastSeen() {
        return getTimestamp();
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final int getState() {
        return 1;
    }

    @Override
    public final int getRequestType() {
        return 9;
    }

    @Override
    public final SCSAuthorisation getAuthorisation() {
        return super.getAuthorisation();
    }
}
