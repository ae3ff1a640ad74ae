/*
 * Dagger factory for BleConnectionManager. Each get() forwards to the static helper, which calls
 * the module's provider method and refuses a null result. No instance is kept here, so whether
 * callers share one manager depends on what the module returns.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvidesBleConnectionManager$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<BleConnectionManager> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesBleConnectionManager$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    // Stored module instance; the constructor is the only place it is set, and create() goes
    // through that constructor.
    this.module = module;
  }

  @Override
  public BleConnectionManager get() {
    return providesBleConnectionManager$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesBleConnectionManager$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesBleConnectionManager$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static BleConnectionManager providesBleConnectionManager$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesBleConnectionManager$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
