/*
 * Peripheral response with no own fields or methods beyond DataItemResponseBase and the marker
 * interface.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class PeripheralResponseImpl extends DataItemResponseBase implements SCSPeripheralResponse {
    public PeripheralResponseImpl() {
    }
}
