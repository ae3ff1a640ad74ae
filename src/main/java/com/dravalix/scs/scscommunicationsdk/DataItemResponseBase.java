/*
 * Abstract SCSDataItemResponse base adding no members, leaving interface methods to concrete
 * subclasses.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class DataItemResponseBase implements SCSDataItemResponse {
}
