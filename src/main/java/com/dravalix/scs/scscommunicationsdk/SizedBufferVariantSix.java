/*
 * StatusCode subtype whose shared instance is built by passing capacity 25 to StatusCode's
 * constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SizedBufferVariantSix extends StatusCode {

    public SizedBufferVariantSix(int capacity) {
        super(capacity);
    }

    public static final SizedBufferVariantSix instance = new SizedBufferVariantSix(25);
}
