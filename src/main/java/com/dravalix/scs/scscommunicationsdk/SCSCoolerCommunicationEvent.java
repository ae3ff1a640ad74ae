package com.dravalix.scs.scscommunicationsdk;

/**
 * A single cooler event, with the cooler's names and product.
 */
public interface SCSCoolerCommunicationEvent {
    String getBottlerAssetName();

    int getProtocolVersion();

    String getDetail();

    int getControllerCodeRevision();

    String getCoolerName();

    SCSCoolerEventTypes getEventTypes();

    int getProductRevision();

    int getProductId();
}
