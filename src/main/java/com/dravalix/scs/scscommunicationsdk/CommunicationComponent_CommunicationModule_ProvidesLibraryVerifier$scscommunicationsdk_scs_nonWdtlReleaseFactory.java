/*
 * Dagger factory that obtains a LibraryVerifier from CommunicationModule whenever get() is called.
 * The static provider wraps the module call in checkNotNullFromProvides, so a null verifier causes
 * an exception at injection instead of being handed to dependents.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvidesLibraryVerifier$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<LibraryVerifier> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesLibraryVerifier$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public LibraryVerifier get() {
    // Delegates to the static method so the same null-checked path serves both this instance and
    // direct static callers.
    return providesLibraryVerifier$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesLibraryVerifier$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesLibraryVerifier$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static LibraryVerifier providesLibraryVerifier$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesLibraryVerifier$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
