/*
 * Empty type with no fields or methods; as written it holds no count.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class SequenceCounter {

}
