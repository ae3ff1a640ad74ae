package com.dravalix.scs.scscommunicationsdk;

import java.util.ArrayList;

public final class BottlerImpl implements SCSBottler {
    public final int bottlerId;
    public final String bottlerName;
    public final ArrayList devices;
    public final ArrayList events;
    public final ArrayList statistics;

    /**
     * The lists are stored as given, so later changes by the caller show through this object.
     */
    public BottlerImpl(int bottlerId, String bottlerName, ArrayList devices, ArrayList events, ArrayList statistics) {
        this.bottlerId = bottlerId;
        this.bottlerName = bottlerName;
        this.devices = devices;
        this.events = events;
        this.statistics = statistics;
    }

    @Override
    public final int getBottlerId() {
        return this.bottlerId;
    }

    @Override
    public final String toString() {
        // bottlerEnabled is always printed as true and is not backed by any field.
        return "SCSBottlerImpl{bottlerId=" + this.bottlerId + ", bottlerName='" + this.bottlerName + "', bottlerEnabled=" + true + "}";
    }

    public final ArrayList getDevices() {
        return this.devices;
    }

    public final ArrayList getEvents() {
        return this.events;
    }

    public final ArrayList getStatistics() {
        return this.statistics;
    }
}
