/*
 * Stateless CacheEntryBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CacheEntryVariantFive extends CacheEntryBase {

    public static final CacheEntryVariantFive instance = new CacheEntryVariantFive();
}
