package com.dravalix.scs.scscommunicationsdk;

/**
 * Empty interface to write store hours information to a Cooler.
 */
public interface SCSWriteStoreHoursRequest extends SCSRequest {
}
