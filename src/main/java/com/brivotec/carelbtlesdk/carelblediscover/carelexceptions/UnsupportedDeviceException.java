/*
 * Checked exception, so callers must catch or declare it, with an optional detail message.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelexceptions;

public class UnsupportedDeviceException extends Exception {

    public UnsupportedDeviceException() {
    }

    public UnsupportedDeviceException(String detailMessage) {
        super(detailMessage);
    }
}
