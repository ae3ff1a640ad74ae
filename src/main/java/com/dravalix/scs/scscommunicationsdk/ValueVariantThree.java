/*
 * ValueBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ValueVariantThree extends ValueBase {

    public static final ValueVariantThree instance = new ValueVariantThree();
}
