package com.dravalix.scs.scscommunicationsdk;

/**
 * Empty interface declaring a container for the data read from and written to various parameters
 * in the Cooler.
 */
public interface SCSParameterResponse extends SCSDataItemResponse {
}
