package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.DoubleCheck;

public final class ModuleFactory  {
  public final BleConnection component;

  public final DoubleCheck factory;

  public ModuleFactory(BleConnection component) {
    this.component = component;

    // Memoized: the decoder factory runs at most once per ModuleFactory.
    this.factory = (DoubleCheck) DoubleCheck.provider(new DecoderFactory());
  }

}
