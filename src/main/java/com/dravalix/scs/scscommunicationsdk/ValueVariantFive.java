/*
 * Stateless ValueBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ValueVariantFive extends ValueBase {

    public static final ValueVariantFive instance = new ValueVariantFive();
}
