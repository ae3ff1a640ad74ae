package com.dravalix.scs.scscommunicationsdk;

/**
 * Marker interface for requests to track a Cooler.
 */
public interface SCSTrackRequest extends SCSRequest {
}
