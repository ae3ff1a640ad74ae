/*
 * Passes null, 0, false and 0 to RequestBuilderBase; being final with a protected constructor, it
 * is constructible only within the package.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SCSCommandRequestBuilder extends RequestBuilderBase {
    protected SCSCommandRequestBuilder() {
        super(null, 0L, false, 0);
    }
}
