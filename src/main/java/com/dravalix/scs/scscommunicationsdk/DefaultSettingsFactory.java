/*
 * Dagger factory whose get returns the shared SettingsFactory.INSTANCE, so every injection point
 * receives the same object.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class DefaultSettingsFactory implements Factory<SettingsFactory> {

    public final AppContextInfo module;

    public DefaultSettingsFactory(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final SettingsFactory get() {
        return SettingsFactory.INSTANCE;
    }
}
