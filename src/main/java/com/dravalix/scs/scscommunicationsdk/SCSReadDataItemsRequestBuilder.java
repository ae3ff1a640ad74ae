package com.dravalix.scs.scscommunicationsdk;

/**
 * Request builder capable of building requests to read data items from a Cooler.
 */
public final class SCSReadDataItemsRequestBuilder extends RequestBuilderBase {
    /**
     * Starts with no authorisation, a zero timestamp, no response required and priority zero.
     */
    protected SCSReadDataItemsRequestBuilder() {
        super(null, 0L, false, 0);
    }
}
