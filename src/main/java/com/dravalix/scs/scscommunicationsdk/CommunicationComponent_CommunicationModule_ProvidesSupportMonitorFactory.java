/*
 * Dagger factory for the providesSupportMonitor() boolean from CommunicationModule, asked afresh
 * on every get().
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class CommunicationComponent_CommunicationModule_ProvidesSupportMonitorFactory implements Factory<Boolean> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesSupportMonitorFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    // Boxing to Boolean happens here because Factory must return an object. The static helper
    // returns a primitive boolean, so null cannot occur.
    return providesSupportMonitor(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesSupportMonitorFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesSupportMonitorFactory(module);
  }

  public static boolean providesSupportMonitor(CommunicationComponent.CommunicationModule instance) {
    return instance.providesSupportMonitor();
  }
}
