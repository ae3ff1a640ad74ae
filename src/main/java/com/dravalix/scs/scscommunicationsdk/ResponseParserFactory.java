/*
 * Dagger factory constructing a separate ResponseParser for each get call, with no inputs.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

public final class ResponseParserFactory implements Factory<ResponseParser> {

    @Override
    public final ResponseParser get() {
        return new ResponseParser();
    }
}
