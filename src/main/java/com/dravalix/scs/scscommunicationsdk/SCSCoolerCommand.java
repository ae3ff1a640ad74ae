/*
 * Exposes a single command string.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerCommand {
    String getCommand();
}
