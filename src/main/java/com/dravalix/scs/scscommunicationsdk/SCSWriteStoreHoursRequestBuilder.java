package com.dravalix.scs.scscommunicationsdk;

/**
 * This class is used to create Request to write store hours information to the Cooler.
 */
public final class SCSWriteStoreHoursRequestBuilder extends RequestBuilderBase {
    /**
     * Starts with no authorisation, a zero timestamp, no response required and priority zero.
     */
    protected SCSWriteStoreHoursRequestBuilder() {
        super(null, 0L, false, 0);
    }
}
