package com.dravalix.scs.scscommunicationsdk;

/**
 * This class is used to create Request to write store identifier values to the Cooler.
 */
public final class SCSWriteCoolerIdRequestBuilder extends RequestBuilderBase {
    /**
     * Starts with no authorisation, a zero timestamp, no response required and priority zero.
     */
    protected SCSWriteCoolerIdRequestBuilder() {
        super(null, 0L, false, 0);
    }
}
