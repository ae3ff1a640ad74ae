package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class DefaultSettingsFactory implements Factory<SettingsLoader> {

    public final AppContextInfo module;

    public DefaultSettingsFactory(AppContextInfo module) {
        this.module = module;
    }

    /**
     * Always hands out the same shared loader regardless of the module.
     */
    @Override
    public final SettingsLoader get() {
        return SettingsLoader.INSTANCE;
    }
}
