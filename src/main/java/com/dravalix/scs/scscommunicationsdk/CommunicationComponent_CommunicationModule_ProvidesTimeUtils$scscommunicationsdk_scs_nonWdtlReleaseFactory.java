/*
 * Dagger factory supplying TimeUtils from CommunicationModule. get() calls the static helper,
 * which asks the module each time and throws if it receives null.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvidesTimeUtils$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<TimeUtils> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesTimeUtils$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    // Keeps the module passed in by create() or the constructor; it is the only state this factory
    // holds.
    this.module = module;
  }

  @Override
  public TimeUtils get() {
    return providesTimeUtils$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesTimeUtils$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesTimeUtils$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static TimeUtils providesTimeUtils$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    // The null check makes a missing TimeUtils fail at the point where it is injected.
    return Preconditions.checkNotNullFromProvides(instance.providesTimeUtils$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
