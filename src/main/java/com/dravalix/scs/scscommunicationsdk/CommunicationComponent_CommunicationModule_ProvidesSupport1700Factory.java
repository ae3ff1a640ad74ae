/*
 * Dagger factory for a boolean support flag, read from CommunicationModule.providesSupport1700()
 * on each get().
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class CommunicationComponent_CommunicationModule_ProvidesSupport1700Factory implements Factory<Boolean> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesSupport1700Factory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    // The primitive flag is autoboxed to Boolean. Since it cannot be null there is no null check,
    // and nothing is cached between calls.
    return providesSupport1700(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesSupport1700Factory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesSupport1700Factory(module);
  }

  public static boolean providesSupport1700(CommunicationComponent.CommunicationModule instance) {
    return instance.providesSupport1700();
  }
}
