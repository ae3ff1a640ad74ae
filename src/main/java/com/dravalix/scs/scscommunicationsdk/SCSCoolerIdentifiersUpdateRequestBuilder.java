package com.dravalix.scs.scscommunicationsdk;

/**
 * Builds a cooler identifiers update request stamped with the caller's UTC time.
 */
public final class SCSCoolerIdentifiersUpdateRequestBuilder extends RequestBuilderBase {
    public SCSCoolerIdentifiersUpdateRequestBuilder(long utcTimestamp) {
        // A null authorisation gives the default (PIN 0). No response is required and there are no
        // retries.
        super(null, utcTimestamp, false, 0);
    }
}
