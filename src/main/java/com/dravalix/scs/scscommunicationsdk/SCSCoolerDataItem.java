/*
 * Parcelable subtype adding no methods, so implementers supply Parcelable's members.
 */
package com.dravalix.scs.scscommunicationsdk;

import android.os.Parcelable;

public interface SCSCoolerDataItem extends Parcelable {
}
