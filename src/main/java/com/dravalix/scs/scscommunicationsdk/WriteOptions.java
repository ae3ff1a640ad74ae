/*
 * Empty type with no fields or methods, so instances carry no write settings.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class WriteOptions {
}
