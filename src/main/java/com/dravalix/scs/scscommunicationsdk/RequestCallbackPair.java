package com.dravalix.scs.scscommunicationsdk;

/**
 * Pair of request and its callback
 */
public final class RequestCallbackPair {
    /**
     * Both references are stored as given and may be null.
     */
    public final CoolerSession request;
    public final CoolerStatus callback;

    public RequestCallbackPair(final CoolerSession request, final CoolerStatus callback) {
        this.request = request;
        this.callback = callback;
    }

}
