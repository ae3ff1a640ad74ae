/*
 * Dagger factory that supplies the Android Context by asking CommunicationModule for it on every
 * get() call. The static helper does the actual work, so callers can reach it without an instance.
 * It also rejects a null result from the module before that value reaches any dependent.
 */
package com.dravalix.scs.scscommunicationsdk;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvideAppContext$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<Context> {
  /**
   * The module this factory reads from; it is set once at construction and never replaced.
   */
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvideAppContext$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideAppContext$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvideAppContext$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvideAppContext$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static Context provideAppContext$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppContext$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
