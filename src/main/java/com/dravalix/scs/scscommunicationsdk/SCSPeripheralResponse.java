package com.dravalix.scs.scscommunicationsdk;

/**
 * Empty interface holder for information about a peripheral connected to a Cooler.
 */
public interface SCSPeripheralResponse extends SCSDataItemResponse {
}
