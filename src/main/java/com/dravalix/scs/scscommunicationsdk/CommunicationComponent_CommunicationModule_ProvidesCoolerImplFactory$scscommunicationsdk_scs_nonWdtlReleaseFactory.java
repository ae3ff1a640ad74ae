/*
 * Dagger factory that exposes the module's CoolerImplFactory to injection sites. Each get() calls
 * the static helper, which asks the module afresh and throws if it gets null. A misconfigured
 * module is therefore reported where the dependency is resolved.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvidesCoolerImplFactory$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<CoolerImplFactory> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesCoolerImplFactory$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public CoolerImplFactory get() {
    return providesCoolerImplFactory$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  /**
   * Static entry point used when building the graph; it only wraps the module and does not call
   * the provider method yet.
   */
  public static CommunicationComponent_CommunicationModule_ProvidesCoolerImplFactory$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesCoolerImplFactory$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static CoolerImplFactory providesCoolerImplFactory$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesCoolerImplFactory$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
