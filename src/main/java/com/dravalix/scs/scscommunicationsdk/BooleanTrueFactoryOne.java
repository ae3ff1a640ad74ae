/*
 * Dagger factory returning Boolean.TRUE from every get, regardless of the AppContextInfo given to
 * its constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class BooleanTrueFactoryOne implements Factory<Boolean> {

    /**
     * Module reference fixed at construction; get does not depend on it.
     */
    public final AppContextInfo module;

    public BooleanTrueFactoryOne(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final Boolean get() {
        return Boolean.TRUE;
    }

}
