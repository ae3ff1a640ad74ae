/*
 * Declares an empty interface with no methods.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerCapabilities {
}
