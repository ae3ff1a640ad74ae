/*
 * Stateless ValueBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ValueVariantSix extends ValueBase {

    public static final ValueVariantSix instance = new ValueVariantSix();
}
