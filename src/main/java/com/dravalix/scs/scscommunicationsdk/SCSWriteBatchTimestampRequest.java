package com.dravalix.scs.scscommunicationsdk;

/**
 * Marker request type: write the cooler's batch timestamp.
 */
public interface SCSWriteBatchTimestampRequest extends SCSRequest {
}
