/*
 * Abstract root with no members, extended by each CacheEntryVariant class.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class CacheEntryBase {
}
