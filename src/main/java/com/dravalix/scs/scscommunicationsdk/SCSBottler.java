package com.dravalix.scs.scscommunicationsdk;

/**
 * Exposes a bottler's capacity.
 */
public interface SCSBottler {
    int getCapacity();
}
