/*
 * Dagger factory providing SecurityUtils from CommunicationModule. get() defers to the static
 * helper, which calls the module every time and throws when the module yields null, so dependents
 * receive a non-null instance.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvidesSecurityUtils$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<SecurityUtils> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesSecurityUtils$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public SecurityUtils get() {
    return providesSecurityUtils$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  /**
   * Builds a new factory wrapper on each call. Unlike the no-argument factory above, it cannot be
   * shared as a single instance because it is bound to one module.
   */
  public static CommunicationComponent_CommunicationModule_ProvidesSecurityUtils$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesSecurityUtils$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static SecurityUtils providesSecurityUtils$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesSecurityUtils$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
