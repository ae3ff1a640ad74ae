/*
 * Exposes only getters for a cooler's identity (asset, serial, bottler, names, model), revisions,
 * counters, electrical readings, temperature, signal strength and timestamps; no setters are
 * declared.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerInfo {
    String getAssetNumber();

    String getBottlerId();

    String getCoolerId();

    /**
     * The only floating-point reading here; every other measurement is an int or long.
     */
    double getTemperature();

    long getBeaconTime();

    int getAlarmCount();

    int getCompressorStarts();

    int getCurrent();

    long getCreatedTime();

    int getDefrostCount();

    int getDoorCount();

    int getFirmwareRevision();

    int getHardwareRevision();

    long getLastUpdate();

    long getLifetimeCounts1();

    long getLifetimeCounts2();

    String getModel();

    String getName();

    long getOffsetTime();

    String getOemName();

    int getPressure();

    int getProductId();

    int getProtocolVersion();

    int getRssi();

    long getRuntime();

    String getSerialNumber();

    int getStatusCode();

    int getStatusFlags();

    long getUpdatedTime();

    int getVoltage();
}
