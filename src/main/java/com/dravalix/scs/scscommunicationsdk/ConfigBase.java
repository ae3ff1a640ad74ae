/*
 * Abstract root with no members, extended by each ConfigVariant class.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class ConfigBase {
}
