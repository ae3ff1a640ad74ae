/*
 * Dagger factory supplying FileHelper from CommunicationModule, with a null guard on the module's
 * result.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no state beyond the module reference, so get() may be called repeatedly and yields
 * whatever the module's provider returns each time.
 */
public final class CommunicationComponent_CommunicationModule_ProvidesFileHelper$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<FileHelper> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesFileHelper$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public FileHelper get() {
    return providesFileHelper$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesFileHelper$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesFileHelper$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  /**
   * Static, so it can be called with any module instance, not only the one held by this factory; a
   * null from the module raises an exception here.
   */
  public static FileHelper providesFileHelper$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesFileHelper$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
