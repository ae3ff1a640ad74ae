/*
 * Declares an empty final class with no fields or methods.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ChecksumUtil {
}
