/*
 * Dagger factory that supplies the SDK key string from CommunicationModule and rejects null.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvidesSdkKey$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<String> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesSdkKey$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // The key is fetched from the module on each call and returned as is. No format or length
    // check is done here, only the null check in the static helper.
    return providesSdkKey$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesSdkKey$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesSdkKey$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  /**
   * Static form used when the module is at hand directly; it throws instead of returning a null
   * key.
   */
  public static String providesSdkKey$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesSdkKey$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
