/*
 * Checked exception the frame parsers throw for null data, wrong length, bad marker or failed CRC.
 */
package com.jalbevel.blesdk.utils;

public class ParseException extends Exception {

    /**
     * Constructor
     *
     * @param message Message
     */
    public ParseException(String message) {
        super(message);
    }
}
