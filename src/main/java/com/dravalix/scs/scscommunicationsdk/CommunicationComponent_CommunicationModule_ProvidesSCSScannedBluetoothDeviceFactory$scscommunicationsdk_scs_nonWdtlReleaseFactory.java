/*
 * Dagger factory for SCSScannedBluetoothDeviceFactory, itself a factory type, read from
 * CommunicationModule. Each get() goes through the static helper, which calls the module's
 * provider and throws if it returns null. This class keeps only the module reference and caches
 * nothing.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationComponent_CommunicationModule_ProvidesSCSScannedBluetoothDeviceFactory$scscommunicationsdk_scs_nonWdtlReleaseFactory implements Factory<SCSScannedBluetoothDeviceFactory> {
  /**
   * Final and assigned once in the constructor, so every get() on this factory consults the same
   * module.
   */
  private final CommunicationComponent.CommunicationModule module;

  public CommunicationComponent_CommunicationModule_ProvidesSCSScannedBluetoothDeviceFactory$scscommunicationsdk_scs_nonWdtlReleaseFactory(
      CommunicationComponent.CommunicationModule module) {
    this.module = module;
  }

  @Override
  public SCSScannedBluetoothDeviceFactory get() {
    return providesSCSScannedBluetoothDeviceFactory$scscommunicationsdk_scs_nonWdtlRelease(module);
  }

  public static CommunicationComponent_CommunicationModule_ProvidesSCSScannedBluetoothDeviceFactory$scscommunicationsdk_scs_nonWdtlReleaseFactory create(
      CommunicationComponent.CommunicationModule module) {
    return new CommunicationComponent_CommunicationModule_ProvidesSCSScannedBluetoothDeviceFactory$scscommunicationsdk_scs_nonWdtlReleaseFactory(module);
  }

  public static SCSScannedBluetoothDeviceFactory providesSCSScannedBluetoothDeviceFactory$scscommunicationsdk_scs_nonWdtlRelease(
      CommunicationComponent.CommunicationModule instance) {
    // Fails fast on null, so no dependent ever receives a missing device factory.
    return Preconditions.checkNotNullFromProvides(instance.providesSCSScannedBluetoothDeviceFactory$scscommunicationsdk_scs_nonWdtlRelease());
  }
}
