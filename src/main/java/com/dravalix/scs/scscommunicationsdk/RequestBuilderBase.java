package com.dravalix.scs.scscommunicationsdk;

/**
 * Base of the request builders: the authorisation sent to the cooler (an empty one when the
 * caller gives none), the request's timestamp, whether a response is required and how many times
 * the request is retried.
 */
public abstract class RequestBuilderBase {
    public SCSAuthorisation authorisation;
    public long timestamp;
    public boolean isResponseRequired;
    public int retryCount;

    protected RequestBuilderBase(SCSAuthorisation authorisation, long timestamp, boolean isResponseRequired, int retryCount) {
        this.authorisation = authorisation != null ? authorisation : new SCSAuthorisation(new char[0], new char[0]);
        this.timestamp = timestamp;
        this.isResponseRequired = isResponseRequired;
        this.retryCount = retryCount;
    }
}
