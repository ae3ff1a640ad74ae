package com.dravalix.scs.scscommunicationsdk;

/**
 * Base of the request builders: the authorisation sent to the cooler, the request's timestamp,
 * whether a response is required and how many times the request is retried. A caller that gives
 * no authorisation (the app never does) gets the default one: PIN 0 and no secret, which is what
 * the cooler's auth request needs (its first PIN part) and all that its challenge modes 0 to 2
 * use; only the secure mode needs a secret.
 */
public abstract class RequestBuilderBase {
    public SCSAuthorisation authorisation;
    public long timestamp;
    public boolean isResponseRequired;
    /**
     * Kept as given; no range is checked here.
     */
    public int retryCount;

    protected RequestBuilderBase(SCSAuthorisation authorisation, long timestamp, boolean isResponseRequired, int retryCount) {
        // An empty username and the password "0" give pinParts ["0"], the PIN 0 that the auth
        // request sends first.
        this.authorisation = authorisation != null ? authorisation : new SCSAuthorisation(new char[0], new char[]{'0'});
        this.timestamp = timestamp;
        this.isResponseRequired = isResponseRequired;
        this.retryCount = retryCount;
    }
}
