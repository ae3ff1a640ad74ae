package com.dravalix.scs.scscommunicationsdk;

/**
 * Interface to request writing Cooler identifiers to a Cooler.
 */
public interface SCSWriteCoolerIdRequest extends SCSRequest {
    /**
     * The cooler identifiers to write to the cooler
     */
    SCSCoolerIdentifier getCoolerIdentifier();
}
