/*
 * CacheEntryBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CacheEntryVariantTwo extends CacheEntryBase {

    public static final CacheEntryVariantTwo instance = new CacheEntryVariantTwo();
}
