/*
 * Queued request to read a cooler's beacon configuration. RequestImpl keeps the id, authorisation,
 * timestamp, response flag, priority and name given to the constructor, while this class fixes
 * request type 6, state 12 and a not-ready flag. It also carries a volatile payload state that
 * other code can set and read across threads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ReadBeaconConfigurationRequestImpl extends RequestImpl implements SCSReadBeaconConfigurationRequest, QueuedRequest {
    /**
     * Volatile, so a write on one thread is seen by reads on another; the constructor never sets
     * it, so it stays null until assigned.
     */
    public volatile PayloadBase requestState;

    @Override
    public final int getState() {
        return 12;
    }

    @Override
    public final SCSAuthorisation getAuthorisation() {
        return super.getAuthorisation();
    }

    @Override
    public final long getLastSeen() {
        // Last seen is simply the creation timestamp kept by the base class.
        return getTimestamp();
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final int getRequestType() {
        // Request type 6: read beacon configuration.
        return 6;
    }

    public final PayloadBase getRequestState() {
        return this.requestState;
    }

    @Override
    public final String toString() {
        return "ReadBeaconConfigurationRequest";
    }

    public ReadBeaconConfigurationRequestImpl(long requestId, SCSAuthorisation authorisation, long timestamp, boolean responseRequired, int requestPriority, String name) {
        super(requestId, authorisation, timestamp, responseRequired, requestPriority, name);
    }
}
