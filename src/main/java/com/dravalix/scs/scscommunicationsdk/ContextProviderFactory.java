/*
 * Dagger factory handing out the Android Context stored in its AppContextInfo module.
 */
package com.dravalix.scs.scscommunicationsdk;

import android.content.Context;

import dagger.internal.Factory;

public final class ContextProviderFactory implements Factory<Context> {

    public final AppContextInfo module;

    public ContextProviderFactory(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final Context get() {
        Context provided = module.context;
        // Provision fails with NullPointerException here rather than passing a null Context on to
        // whatever gets injected.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        } else {
            return provided;
        }

    }
}
