package com.dravalix.scs.scscommunicationsdk;

/**
 * Interface class declaring methods for Cooler statistics.
 */
public interface SCSCoolerStatistic {
    /**
     * This method will return the value from the Cooler statistic.
     *
     * @return The value of the Cooler statistic.
     */
    double getValue();

    /**
     * This method will return the label string from the Cooler statistic value.
     *
     * @return The label string from the Cooler statistic value.
     */
    String getLabel();
}
