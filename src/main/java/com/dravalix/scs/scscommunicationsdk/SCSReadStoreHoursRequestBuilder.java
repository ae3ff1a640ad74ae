package com.dravalix.scs.scscommunicationsdk;

/**
 * This class is used to create Request to read store hours information from the Cooler.
 */
public final class SCSReadStoreHoursRequestBuilder extends RequestBuilderBase {
    /**
     * Starts with no authorisation, a zero timestamp, no response required and priority zero.
     */
    protected SCSReadStoreHoursRequestBuilder() {
        super(null, 0L, false, 0);
    }
}
