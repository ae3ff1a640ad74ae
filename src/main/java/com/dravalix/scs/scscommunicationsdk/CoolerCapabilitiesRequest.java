/*
 * Request built with zeroed RequestImpl fields and null authorisation; it reports request type 2,
 * state 10 and not ready, and takes its last-seen time from the base timestamp.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CoolerCapabilitiesRequest extends RequestImpl implements SCSCoolerCapabilitiesRequest, QueuedRequest{

    protected CoolerCapabilitiesRequest() {
        // Arguments follow RequestImpl's order: timestamp 0, null authorisation, ID 0, no repeat,
        // timeout 0, null key.
        super(0L, null, 0L, false, 0, null);
    }

    @Override
    public final String toString() {
        return "CoolerCapabilitiesRequest";
    }

    @Override
    public final long getLastSeen() {
        // Last-seen equals the timestamp given at construction, here 0.
        return getTimestamp();
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final int getState() {
        return 10;
    }

    @Override
    public final int getRequestType() {
        return 2;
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
        if (o != null && CoolerCapabilitiesRequest.class.equals(o.getClass())) {
            super.equals(o);
        }
        return false;
    }
}
