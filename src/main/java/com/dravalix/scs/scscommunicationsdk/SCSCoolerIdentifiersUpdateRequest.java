/*
 * Subtype of SCSRequest that adds no methods of its own.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerIdentifiersUpdateRequest extends SCSRequest {
}
