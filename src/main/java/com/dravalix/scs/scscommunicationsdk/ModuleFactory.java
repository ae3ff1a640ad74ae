/*
 * Holds a BleConnection component and one decoder provider, which DoubleCheck creates lazily once
 * and then caches.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.DoubleCheck;

public final class ModuleFactory  {
  public final BleConnection component;

  public final DoubleCheck decoderProvider;

  public ModuleFactory(BleConnection component) {
    this.component = component;

    this.decoderProvider = (DoubleCheck) DoubleCheck.provider(new DecoderFactory());
  }

}
