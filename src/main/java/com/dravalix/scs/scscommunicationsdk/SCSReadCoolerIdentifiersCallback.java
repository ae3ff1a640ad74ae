package com.dravalix.scs.scscommunicationsdk;

/**
 * Interface handling callback from reading store identifiers data from coolers.
 */
public interface SCSReadCoolerIdentifiersCallback extends SCSCoolerCallback {
    /**
     * Invoked when cooler identifiers have been read.
     */
    void onCoolerIdentifiersRead();
}
