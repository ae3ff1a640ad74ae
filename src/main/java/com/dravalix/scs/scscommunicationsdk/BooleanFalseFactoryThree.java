/*
 * Dagger factory whose get returns Boolean.FALSE on every call, whatever AppContextInfo it was
 * built with.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class BooleanFalseFactoryThree implements Factory<Boolean> {

    /**
     * Module handed in at construction and held for the factory's lifetime.
     */
    public final AppContextInfo module;

    public BooleanFalseFactoryThree(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final Boolean get() {
        return Boolean.FALSE;
    }

}
