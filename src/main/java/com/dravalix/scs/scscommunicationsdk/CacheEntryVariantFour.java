/*
 * Stateless CacheEntryBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CacheEntryVariantFour extends CacheEntryBase {

    public static final CacheEntryVariantFour instance = new CacheEntryVariantFour();
}
