package com.dravalix.scs.scscommunicationsdk;

import android.os.Parcelable;

/**
 * Holding class describing the time a store opens or closes as well as if it is open or closed.
 */
public interface SCSStoreHours extends Parcelable {
    /**
     * Returns the time the store opens.
     *
     * @return The time the store opens.
     */
    int getOpeningHour();

}
