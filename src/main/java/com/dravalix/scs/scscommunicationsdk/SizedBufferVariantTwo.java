/*
 * StatusCode subtype with no members beyond one eagerly built shared instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SizedBufferVariantTwo extends StatusCode {

    public static final SizedBufferVariantTwo instance = new SizedBufferVariantTwo();
}
