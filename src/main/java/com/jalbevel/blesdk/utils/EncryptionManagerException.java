package com.jalbevel.blesdk.utils;

/**
 * Raised by EncryptionManager operations; the parsers pass it on to their callers.
 */
public class EncryptionManagerException extends Exception {

    /**
     * Constructor
     *
     * @param message Exception message
     */
    public EncryptionManagerException(String message) {
        super(message);
    }
}
