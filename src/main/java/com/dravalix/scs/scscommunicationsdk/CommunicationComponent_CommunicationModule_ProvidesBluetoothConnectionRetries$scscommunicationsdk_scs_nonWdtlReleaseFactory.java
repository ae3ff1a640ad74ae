/*
 * Dagger factory for the Bluetooth connection retry count, read from CommunicationModule on each
 * get().
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class CommunicationComponent_CommunicationModule_ProvidesBluetoothConnectionRetries$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<Integer> {
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesBluetoothConnectionRetries$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public Integer get() {
    // The helper returns a primitive int, which is boxed to Integer here. Because an int can never
    // be null, no null check is done, unlike the object-typed factories.
    return providesBluetoothConnectionRetries$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesBluetoothConnectionRetries$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesBluetoothConnectionRetries$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static int providesBluetoothConnectionRetries$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    // The value is passed through as is, with no range check, so zero or a negative count reaches
    // dependents unchanged.
    return instance.providesBluetoothConnectionRetries$scscommunicationsdk_scs_nonWdtlRelease();
  }
}
