/*
 * Request that forwards all six constructor arguments to RequestImpl and reports request type 10,
 * state 0 and ready. It also carries a volatile requestState slot that other threads can set and
 * read.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CoolerIdentifiersUpdateRequest extends RequestImpl implements SCSCoolerIdentifiersUpdateRequest, QueuedRequest {

    /**
     * Argument order must match RequestImpl: timestamp, authorisation, ID, repeat flag, timeout,
     * key; getLastSeen later reads back the timestamp passed here.
     */
    public CoolerIdentifiersUpdateRequest(long timestamp, SCSAuthorisation authorisation, long requestID, boolean repeatResponse, int timeoutDuration, String requestKey) {
        super(timestamp, authorisation, requestID, repeatResponse, timeoutDuration, requestKey);
    }

    @Override
    public final String toString() {
        return "CoolerIdentifiersUpdateRequest";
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
        return 0;
    }

    @Override
    public final int getRequestType() {
        return 10;
    }

    @Override
    public final SCSAuthorisation getAuthorisation() {
        return super.getAuthorisation();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && CoolerIdentifiersUpdateRequest.class.equals(o.getClass())) {
            super.equals(o);
        }
        return false;
    }

    /**
     * Volatile, so a ParamBase written on one thread is visible to readers on another without
     * locking; it starts null.
     */
    public volatile ParamBase requestState;
}
