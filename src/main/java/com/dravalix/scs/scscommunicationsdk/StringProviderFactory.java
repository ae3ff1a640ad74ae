/*
 * Dagger factory returning the same fixed String constant from every get call.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class StringProviderFactory implements Factory<String> {

    @Override
    public final String get() {
        return API_KEY;
    }

    private static final String API_KEY = "YOUR_API_KEY";
}
