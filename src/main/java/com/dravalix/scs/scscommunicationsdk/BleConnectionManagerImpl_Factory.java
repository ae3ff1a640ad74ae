/*
 * Supplies ConnectionQueue objects to the dependency graph. One stateless factory instance is
 * reused, and every get() builds a fresh queue that is not shared.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class BleConnectionManagerImpl_Factory implements Factory<ConnectionQueue> {
  public static BleConnectionManagerImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConnectionQueue newInstance() {
    return new ConnectionQueue();
  }

  @Override
  public ConnectionQueue get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    /**
     * Kept in a nested holder class, so the single factory is created the first time create()
     * touches it.
     */
    private static final BleConnectionManagerImpl_Factory INSTANCE = new BleConnectionManagerImpl_Factory();
  }
}
