/*
 * StatusCode subtype whose shared instance is built by passing capacity 32 to StatusCode's
 * constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SizedBufferVariantThree extends StatusCode {

    public SizedBufferVariantThree(int capacity) {
        super(capacity);
    }

    public static final SizedBufferVariantThree instance = new SizedBufferVariantThree(32);
}
