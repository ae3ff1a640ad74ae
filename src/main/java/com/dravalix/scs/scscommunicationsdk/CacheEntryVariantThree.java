/*
 * Stateless CacheEntryBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CacheEntryVariantThree extends CacheEntryBase {

    public static final CacheEntryVariantThree instance = new CacheEntryVariantThree();
}
