/*
 * StatusCode subtype with no members beyond one eagerly built shared instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SizedBufferVariantFive extends StatusCode {

    public static final SizedBufferVariantFive instance = new SizedBufferVariantFive();
}
