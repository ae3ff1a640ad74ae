/*
 * Concrete parameter response with no state of its own; its constructor only runs the base one.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ParameterResponseImpl extends DataItemResponseBase implements SCSParameterResponse {
    public ParameterResponseImpl() {
    }
}
