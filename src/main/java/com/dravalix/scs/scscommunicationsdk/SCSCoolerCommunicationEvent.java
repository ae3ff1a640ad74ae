package com.dravalix.scs.scscommunicationsdk;

/**
 * A single cooler event; getTimestamp returns an int, not a long.
 */
public interface SCSCoolerCommunicationEvent {
    String getCoolerName();

    int getDataValue();

    String getDetail();

    int getErrorCode();

    String getMessage();

    SCSCoolerEventTypes getEventTypes();

    int getSequence();

    int getTimestamp();
}
