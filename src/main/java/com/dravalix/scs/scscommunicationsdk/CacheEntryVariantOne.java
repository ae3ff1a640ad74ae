/*
 * CacheEntryBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CacheEntryVariantOne extends CacheEntryBase {

    public static final CacheEntryVariantOne instance = new CacheEntryVariantOne();
}
