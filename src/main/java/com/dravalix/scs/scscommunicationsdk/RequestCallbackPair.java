/*
 * Immutable pair that binds a CoolerSession to a QueuedRequest; both are stored as given with no
 * null check.
 */
package com.dravalix.scs.scscommunicationsdk;

/**
 * Pair of request and its callback
 */
public final class RequestCallbackPair {
    public final CoolerSession request;
    public final QueuedRequest callback;

    public RequestCallbackPair(final CoolerSession request, final QueuedRequest callback) {
        this.request = request;
        this.callback = callback;
    }

}
