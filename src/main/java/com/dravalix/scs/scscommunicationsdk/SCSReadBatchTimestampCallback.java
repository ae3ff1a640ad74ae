package com.dravalix.scs.scscommunicationsdk;

/**
 * Interface handling callback from reading batch timestamp from a Cooler.
 */
public interface SCSReadBatchTimestampCallback extends SCSCoolerCallback {
    /**
     * Invoked when batch timestamp has been read.
     */
    void onBatchTimestampRead();
}
