package com.dravalix.scs.scscommunicationsdk;

/**
 * Exposes a bottler's id.
 */
public interface SCSBottler {
    int getBottlerId();
}
