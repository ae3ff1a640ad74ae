package com.dravalix.scs.scscommunicationsdk;

/**
 * Marker request type: read the cooler's batch timestamp.
 */
public interface SCSReadBatchTimestampRequest extends SCSRequest {
}
