/*
 * Exposes only getters for beacon settings: address, ids, flags, major and minor, power levels,
 * interval as a String, timeout, token, URL and UUID.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSBeaconConfiguration {
    String getAddress();

    String getControllerId();

    byte getFlags();

    String getInterval();

    int getMajor();

    int getMinor();

    int getPower();

    int getTimeout();

    String getToken();

    int getTxPower();

    String getUrl();

    String getUuid();
}
