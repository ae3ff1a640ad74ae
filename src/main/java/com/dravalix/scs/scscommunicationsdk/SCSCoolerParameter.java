/*
 * Cooler data item subtype, and so Parcelable, adding no methods.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerParameter extends SCSCoolerDataItem {
}
