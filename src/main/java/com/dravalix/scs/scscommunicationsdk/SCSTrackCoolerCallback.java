package com.dravalix.scs.scscommunicationsdk;

/**
 * Interface handling callbacks from SCSCooler track methods. This watches for updates
 * to Cooler identifiers, information, statistics, and events.
 */
public interface SCSTrackCoolerCallback extends SCSCoolerCallback {
    /**
     * Invoked when Cooler identifiers or information has been read.
     * @param coolerInfo Holder for Cooler info that has been read.
     */
    void onCoolerInfoRetrieved(SCSCoolerInfo coolerInfo);

    /**
     * Invoked when Cooler identifiers or information has been updated.
     *  @param coolerInfo           Holder for Cooler info that has been read.
     *
     */
    void onCoolerDetailsUpdated(SCSCoolerInfo coolerInfo);

    /**
     * Invoked when statistics and event data has been read.
     * @param statAndEvents Holder for statistic and event values that has been read.
     */
    void onStatAndEventsRetrieved(SCSCoolerEventsAndStatistics statAndEvents);

    /**
     * Called from the Cooler when no new statistics and events data is read from Cooler.
     * @param statAndEvent Holder for statistic and event values that has been read.
     */
    void onNoNewStatAndEventsRetrieved(SCSCoolerEventsAndStatistics statAndEvent);

    /**
     * Function called when the BeaconConfiguration is received.
     * @param beaconConfiguration Holder for Beacon Configuration values that has been read.
     */
    void onBeaconConfigurationRetrieved(SCSBeaconConfiguration beaconConfiguration);

    /**
     * Invoked during tracking when the Cooler name renaming has been successful.
     *
     * @param originalName original Cooler name used to connect to Cooler
     * @param fixedName Name the Cooler is renamed to when required during tracking.
     */
    void onSCSDefaultNameFixed(String originalName, String fixedName);

    /**
     * Invoked during tracking when event logger block count has been returned.
     *
     * @param coolerName Cooler name
     * @param blockCount Total event logger blocks that can be downloaded.
     */
    void onSCSBlockCount(String coolerName, int blockCount);

    /**
     * Called from the Cooler when tracking is complete.
     * @param requestStatus Status to communicate whether request was successful or not.
     */
    void onSCSRequestComplete(SCSRequestStatus requestStatus);
}
