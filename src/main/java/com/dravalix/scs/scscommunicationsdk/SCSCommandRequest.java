/*
 * A request that also exposes a command string.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCommandRequest extends SCSRequest {
    String getCommand();
}
