/*
 * Abstract root with no members, extended by each ParamVariant class.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class ParamBase {
}
