package com.melretia.vhlite;

/**
 * A device's status update for the virtual hub.
 */
public class VirtualHubUpdateData {
    public String DeviceStatus;
}
