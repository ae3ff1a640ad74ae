/*
 * Immutable holder for a single message string, set once in the constructor.
 */
package com.melretia.vhlite.utils;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
