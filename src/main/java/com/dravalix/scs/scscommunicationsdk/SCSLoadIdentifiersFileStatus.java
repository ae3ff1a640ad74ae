package com.dravalix.scs.scscommunicationsdk;

/**
 * The possible states of loading a new identifiers file.
 */
public enum SCSLoadIdentifiersFileStatus {
    /**
     * Reports why a new identifiers file was or was not taken into use.
     */
    NOT_FOUND,
    INVALID,
    LOADED,
    NOT_LOADED
}
