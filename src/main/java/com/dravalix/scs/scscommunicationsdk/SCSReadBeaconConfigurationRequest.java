package com.dravalix.scs.scscommunicationsdk;

/**
 * Empty interface to request beacon configuration from a Cooler.
 */
public interface SCSReadBeaconConfigurationRequest extends SCSRequest {
}
