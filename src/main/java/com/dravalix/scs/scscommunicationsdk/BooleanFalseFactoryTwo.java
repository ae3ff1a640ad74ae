/*
 * Dagger factory returning Boolean.FALSE from every get, regardless of the AppContextInfo given to
 * its constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class BooleanFalseFactoryTwo implements Factory<Boolean> {

    /**
     * Module reference fixed at construction; get does not depend on it.
     */
    public final AppContextInfo module;

    public BooleanFalseFactoryTwo(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final Boolean get() {
        return Boolean.FALSE;
    }

}
