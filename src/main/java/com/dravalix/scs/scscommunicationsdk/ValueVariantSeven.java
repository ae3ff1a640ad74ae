/*
 * Stateless ValueBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ValueVariantSeven extends ValueBase {

    public static final ValueVariantSeven instance = new ValueVariantSeven();
}
