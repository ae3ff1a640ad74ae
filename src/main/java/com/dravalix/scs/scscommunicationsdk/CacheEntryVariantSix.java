/*
 * Stateless CacheEntryBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CacheEntryVariantSix extends CacheEntryBase {

    public static final CacheEntryVariantSix instance = new CacheEntryVariantSix();
}
