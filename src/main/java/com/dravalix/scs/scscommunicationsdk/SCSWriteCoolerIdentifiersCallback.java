package com.dravalix.scs.scscommunicationsdk;

/**
 * Empty callback interface for writing store identifiers to a Cooler.
 */
public interface SCSWriteCoolerIdentifiersCallback extends SCSCoolerCallback {
}
