package com.dravalix.scs.scscommunicationsdk;

/**
 * Container for result from reading or writing the data set returned from a Cooler device.
 */
public interface SCSDataItemResponse {
}
