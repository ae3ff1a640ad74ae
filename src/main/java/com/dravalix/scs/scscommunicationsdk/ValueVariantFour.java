/*
 * Stateless ValueBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ValueVariantFour extends ValueBase {

    public static final ValueVariantFour instance = new ValueVariantFour();
}
