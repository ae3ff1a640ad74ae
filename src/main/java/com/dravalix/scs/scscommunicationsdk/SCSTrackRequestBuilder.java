package com.dravalix.scs.scscommunicationsdk;

/**
 * Builds a track request (cooler info, beacon configuration, events and statistics) stamped
 * with the caller's UTC time. The track id is the raw timestamp of the last events and
 * statistics already received, so the cooler sends only newer ones.
 */
public final class SCSTrackRequestBuilder extends RequestBuilderBase {
    public long id;
    public long trackId;
    public int count;
    public boolean isPartial;
    public boolean isSecure;
    public boolean isPersistent;
    public boolean isVerbose;

    public SCSTrackRequestBuilder(long utcTimestamp) {
        // No authorisation is given, so the base puts in PIN 0. No response is required and there
        // are no retries.
        super(null, utcTimestamp, false, 0);
    }

    public SCSTrackRequestBuilder setTrackId(long trackId) {
        // Returns this so calls chain, as in new
        // SCSTrackRequestBuilder(now).setTrackId(last).build().
        this.trackId = trackId;
        return this;
    }

    public TrackRequestImpl build() {
        return new TrackRequestImpl(this);
    }
}
