/*
 * Dagger factory that hands out AppExecutors by delegating to CommunicationModule each time get()
 * runs. Nothing is cached here, so whether callers share one executor set depends entirely on what
 * the module method returns.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvidesAppExecutors$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<AppExecutors> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesAppExecutors$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public AppExecutors get() {
    return providesAppExecutors$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesAppExecutors$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesAppExecutors$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static AppExecutors providesAppExecutors$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    // checkNotNullFromProvides throws if the module returns null, so a missing executor set fails
    // here at injection time rather than later on first use.
    return Preconditions.checkNotNullFromProvides(instance.providesAppExecutors$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
