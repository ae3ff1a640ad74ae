package com.dravalix.scs.scscommunicationsdk;

/**
 * Empty interface to request store hours information from a Cooler.
 */
public interface SCSReadStoreHoursRequest extends SCSReadDataItemsRequest {
}
