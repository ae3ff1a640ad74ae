/*
 * Abstract root with no members, extended by each CommandVariant class.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class CommandBase {
}
