/*
 * Beacon configuration read builder with no behaviour of its own. Its public constructor passes
 * authorisation, timestamp, the response-required flag and priority unchanged to
 * RequestBuilderBase.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SCSReadBeaconConfigurationRequestBuilder extends RequestBuilderBase {
    public SCSReadBeaconConfigurationRequestBuilder(SCSAuthorisation authorisation,
                                                    long timestamp,
                                                    boolean responseRequired,
                                                    int requestPriority) {
        super(authorisation,
                timestamp,
                responseRequired,
                requestPriority);
    }
}
