/*
 * Receives cooler results: errors with their exception, plain events, a raw timestamp string with
 * a long timestamp, and completed capability requests.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerCallback {
    void onCoolerError(SCSCoolerCommunicationEvent event, SCSException exception);

    void onCoolerEvent(SCSCoolerCommunicationEvent event);

    void onCoolerRawTimestampRetrieved(String rawTimestamp, long timestamp);

    void onSCSGetCapabilitiesRequestComplete(SCSCoolerCapabilities capabilities);
}
