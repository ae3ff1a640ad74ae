/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class AbstractBleOperation {
}
