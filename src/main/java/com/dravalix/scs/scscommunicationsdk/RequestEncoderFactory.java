/*
 * Dagger factory returning a fresh RequestEncoder on each get, so no two injections share an
 * encoder instance.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class RequestEncoderFactory implements Factory<RequestEncoder> {

    /**
     * Module supplied at construction and kept for the factory's lifetime.
     */
    public final AppContextInfo module;

    public RequestEncoderFactory(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final RequestEncoder get() {
        return new RequestEncoder();
    }
}
