/*
 * Enumerates two constants, Diagnostic and AssetTrack, with no fields or behavior.
 */
package com.dravalix.scs.scscommunicationsdk;

public enum BleInterface {
    Diagnostic,
    AssetTrack
}
