package com.dravalix.scs.scscommunicationsdk;

/**
 * Empty interface to write beacon configuration to a Cooler.
 */
public interface SCSWriteBeaconConfigurationRequest extends SCSRequest {
}
