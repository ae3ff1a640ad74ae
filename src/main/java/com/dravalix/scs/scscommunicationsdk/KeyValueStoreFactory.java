/*
 * Dagger factory creating a new KeyValueStore on each get from the Context held in the
 * AppContextInfo module.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class KeyValueStoreFactory implements Factory<KeyValueStore> {

    public final AppContextInfo module;

    public KeyValueStoreFactory(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final KeyValueStore get() {
        return new KeyValueStore(module.context);
    }
}
