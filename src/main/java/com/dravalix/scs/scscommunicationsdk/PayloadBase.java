/*
 * Abstract root with no members, extended by each PayloadVariant class.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class PayloadBase {
}
