/*
 * Stateless PayloadBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class PayloadVariantOne extends PayloadBase {

    public static final PayloadVariantOne instance = new PayloadVariantOne();
}
