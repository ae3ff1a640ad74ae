/*
 * Stateless ValueBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ValueVariantTwo extends ValueBase {

    public static final ValueVariantTwo instance = new ValueVariantTwo();
}
