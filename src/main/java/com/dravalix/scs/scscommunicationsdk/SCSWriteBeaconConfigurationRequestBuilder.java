/*
 * Builder for beacon configuration write requests. It forwards the usual authorisation, timestamp,
 * response flag and priority to RequestBuilderBase and adds one public configuration field.
 */
package com.dravalix.scs.scscommunicationsdk;

/**
 * Builds requests to write beacon configuration to a Cooler.
 */
public final class SCSWriteBeaconConfigurationRequestBuilder extends RequestBuilderBase {
    /**
     * Not set by the constructor, so it stays null until a caller assigns it.
     */
    public BeaconConfigurationImpl mBeaconConfiguration;

    public SCSWriteBeaconConfigurationRequestBuilder(SCSAuthorisation authorisation,
                                                     long timestamp,
                                                     boolean responseRequired,
                                                     int requestPriority) {
        super(authorisation,
                timestamp,
                responseRequired,
                requestPriority);
    }
}
