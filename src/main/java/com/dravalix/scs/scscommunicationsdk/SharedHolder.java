package com.dravalix.scs.scscommunicationsdk;

/**
 * A StatusCode subtype whose single shared instance is exposed statically.
 */
public final class SharedHolder extends StatusCode {
  public static final SharedHolder instance=new SharedHolder();
}
