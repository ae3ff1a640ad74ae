package com.dravalix.scs.scscommunicationsdk;

/**
 * Marker interface for requests sent to a Cooler.
 */
public interface SCSRequest {
}
