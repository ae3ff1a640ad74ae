/*
 * Dagger factory supplying the startTime value read from the AppContextInfo module at the moment
 * get is called.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class SharedInstanceFactory implements Factory<Long> {

    public final AppContextInfo module;

    public SharedInstanceFactory(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final Long get() {
        return module.startTime;
    }
}
