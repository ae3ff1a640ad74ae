/*
 * Dagger factory supplying the Integer 3, autoboxed from a constant, on every get.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class ThreeProviderFactory implements Factory<Integer> {

    @Override
    public final Integer get() {
        return THREE;
    }

    private static final int THREE = 3;
}
