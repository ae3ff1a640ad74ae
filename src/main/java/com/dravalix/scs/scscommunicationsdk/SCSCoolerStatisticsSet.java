package com.dravalix.scs.scscommunicationsdk;

import java.util.List;

/**
 * Interface class declaring methods for Cooler statistics sets.
 */
public interface SCSCoolerStatisticsSet {
    /**
     * This method will return the raw timestamp (the cooler's clock) of this statistic set.
     *
     * @return The raw timestamp of this statistic set.
     */
    long getRawTimestamp();

    /**
     * This method will return the list of statistics for this statistic set.
     *
     * @return The list of statistics for this statistic set.
     */
    List getStatistics();

    /**
     * This method will return the time that the Cooler statistics set was last updated.
     *
     * @return The time that the Cooler statistics set was last updated.
     */
    long getLastUpdated();
}
