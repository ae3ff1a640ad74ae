/*
 * Abstract root with no members, extended by each ValueVariant class.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class ValueBase {
}
