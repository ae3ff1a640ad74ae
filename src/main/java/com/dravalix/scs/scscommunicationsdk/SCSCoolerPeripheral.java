/*
 * Cooler data item subtype, and so Parcelable, adding no methods.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerPeripheral extends SCSCoolerDataItem {
}
