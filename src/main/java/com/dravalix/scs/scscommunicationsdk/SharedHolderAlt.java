package com.dravalix.scs.scscommunicationsdk;

/**
 * A StatusCode subtype whose single shared instance is exposed statically.
 */
public final class SharedHolderAlt extends StatusCode {
  public static final SharedHolderAlt instance=new SharedHolderAlt();
}
