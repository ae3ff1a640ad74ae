/*
 * StatusCode subtype with no members beyond one eagerly built shared instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SizedBufferVariantOne extends StatusCode {

    public static final SizedBufferVariantOne instance = new SizedBufferVariantOne();
}
