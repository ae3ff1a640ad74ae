/*
 * Queued command request that passes zero, null and false defaults to RequestImpl. It reports
 * request type 4, state 12 and never ready, and uses the base timestamp as its last-seen time.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandRequestImpl extends RequestImpl implements SCSCommandRequest, QueuedRequest {
    @Override
    public final String getCommand() {
        throw null;
    }

    @Override
    public final String toString() {
        return "CommandRequest";
    }

    /**
     * Every base value is a default: id 0, no authorisation, timestamp 0, no response needed,
     * priority 0 and no name.
     */
    protected CommandRequestImpl() {
        super(0L, null, 0L, false, 0, null);
    }

    @Override
    public final int hashCode() {
        super.hashCode();
        throw null;
    }

    @Override
    public final boolean equals(Object other) {
        // An identical reference is equal at once, and null or any other class is unequal without
        // asking the base class.
        if (this == other) {
            return true;
        } else if (other != null && CommandRequestImpl.class.equals(other.getClass())) {
            if (!super.equals(other)) {
                return false;
            }
            throw null;
        } else {
            return false;
        }
    }

    @Override
    public final int getState() {
        // Fixed state code, the same value ReadBeaconConfigurationRequestImpl returns.
        return 12;
    }

    @Override
    public final long getLastSeen() {
        // Last seen is the creation timestamp, which stays 0 with the default constructor.
        return getTimestamp();
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final SCSAuthorisation getAuthorisation() {
        return super.getAuthorisation();
    }

    @Override
    public final int getRequestType() {
        // Request type 4: command.
        return 4;
    }
}
