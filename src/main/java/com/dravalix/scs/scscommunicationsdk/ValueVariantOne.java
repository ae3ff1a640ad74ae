/*
 * ValueBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ValueVariantOne extends ValueBase {

    public static final ValueVariantOne instance = new ValueVariantOne();
}
