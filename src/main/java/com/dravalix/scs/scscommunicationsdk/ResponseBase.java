/*
 * Abstract root with no members, extended by each ResponseVariant class.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class ResponseBase {
}
