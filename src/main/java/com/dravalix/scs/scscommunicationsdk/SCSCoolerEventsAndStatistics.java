/*
 * Exposes raw, untyped lists of events and statistics, plus a timestamp.
 */
package com.dravalix.scs.scscommunicationsdk;

import java.util.List;

public interface SCSCoolerEventsAndStatistics {
    List getEvents();

    long getTimestamp();

    List getStatistics();
}
