/*
 * Dagger factory building a new DecoderImpl on each get, typed as Decoder.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class DecoderFactory implements Factory<Decoder> {

    @Override
    public final Decoder get() {
        return new DecoderImpl();
    }
}
