/*
 * Final class declaring no fields or methods; only its type exists.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class EmptyMarkerThree {
}
