/*
 * Dagger factory for the include-coolers-with-no-asset-number boolean flag, read from
 * CommunicationModule.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class CommunicationComponent_CommunicationModule_ProvidesIncludeCoolersWithNoAssetNumber$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<Boolean> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesIncludeCoolersWithNoAssetNumber$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    // Autoboxes the primitive result to Boolean. The module is asked again on every call, and
    // nothing is cached between calls.
    return providesIncludeCoolersWithNoAssetNumber$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesIncludeCoolersWithNoAssetNumber$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesIncludeCoolersWithNoAssetNumber$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static boolean providesIncludeCoolersWithNoAssetNumber$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    // No null check is needed because the provider returns a primitive boolean.
    return instance.providesIncludeCoolersWithNoAssetNumber$scscommunicationsdk_scs_nonWdtlRelease();
  }
}
