package com.dravalix.scs.scscommunicationsdk;

/**
 * A BleState subtype whose single shared instance is exposed statically.
 */
public final class StoreHoursIdleState extends BleState {
  public static final StoreHoursIdleState instance=new StoreHoursIdleState();
}
