/*
 * Dagger factory typed for ReadOptions that builds a new default-constructed ReadOptions on every
 * get call.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class SessionManagerFactory implements Factory<ReadOptions> {

    public final AppContextInfo module;

    public SessionManagerFactory(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final ReadOptions get() {
        return new ReadOptions();
    }

}
