package com.dravalix.scs.scscommunicationsdk;

/**
 * Interface handling callback from writing batch timestamp to a Cooler.
 */
public interface SCSWriteBatchTimestampCallback extends SCSCoolerCallback {
    /**
     * Invoked when batch timestamp has been written.
     */
    void onBatchTimestampWritten();
}
