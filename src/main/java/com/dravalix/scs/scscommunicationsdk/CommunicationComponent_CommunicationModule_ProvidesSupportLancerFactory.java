/*
 * Dagger factory exposing the module's providesSupportLancer() boolean as a Boolean binding, asked
 * again on every get().
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class CommunicationComponent_CommunicationModule_ProvidesSupportLancerFactory implements Factory<Boolean> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesSupportLancerFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    return providesSupportLancer(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesSupportLancerFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesSupportLancerFactory(module);
  }

  /**
   * Reads the flag straight from the given module with no caching. A primitive result needs no
   * null check, and get() boxes it.
   */
  public static boolean providesSupportLancer(CommunicationComponent.CommunicationModule instance) {
    return instance.providesSupportLancer();
  }
}
