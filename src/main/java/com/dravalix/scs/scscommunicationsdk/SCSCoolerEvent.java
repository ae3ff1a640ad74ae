/*
 * Exposes an event's int type, description, and start and end times as longs.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerEvent {
    long getEndTime();

    String getDescription();

    int getEventType();

    long getStartTime();
}
