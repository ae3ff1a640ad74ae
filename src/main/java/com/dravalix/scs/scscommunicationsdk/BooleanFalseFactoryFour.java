/*
 * Dagger factory whose get supplies the constant Boolean.FALSE on every call.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class BooleanFalseFactoryFour implements Factory<Boolean> {

    @Override
    public final Boolean get() {
        return Boolean.FALSE;
    }

}
