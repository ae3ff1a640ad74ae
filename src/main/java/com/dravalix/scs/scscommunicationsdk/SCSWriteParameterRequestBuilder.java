package com.dravalix.scs.scscommunicationsdk;

/**
 * This class is made for building SCSWriteParameterRequest objects.
 */
public final class SCSWriteParameterRequestBuilder extends RequestBuilderBase {

    /**
     * Base defaults: null authorisation, zero timestamp, no response, priority zero.
     */
    protected SCSWriteParameterRequestBuilder() {
        super(null, 0L, false, 0);
    }
}
