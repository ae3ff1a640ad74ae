/*
 * StatusCode subtype whose shared instance is built by passing capacity 6 to StatusCode's
 * constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SizedBufferVariantFour extends StatusCode {

    public SizedBufferVariantFour(int capacity) {
        super(capacity);
    }

    public static final SizedBufferVariantFour instance = new SizedBufferVariantFour(6);
}
