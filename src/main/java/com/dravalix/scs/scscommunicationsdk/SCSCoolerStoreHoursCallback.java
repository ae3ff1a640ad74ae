package com.dravalix.scs.scscommunicationsdk;

/**
 * Interface handling callback from reading or writing store hours data to coolers.
 */
public interface SCSCoolerStoreHoursCallback extends SCSCoolerCallback {
    /**
     * Invoked when store hours has been read or written to.
     */
    void onStoreHoursRetrieved();

}
