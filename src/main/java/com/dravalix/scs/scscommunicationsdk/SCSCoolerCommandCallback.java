/*
 * Subtype of SCSCoolerCallback that adds no methods of its own.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerCommandCallback extends SCSCoolerCallback {
}
