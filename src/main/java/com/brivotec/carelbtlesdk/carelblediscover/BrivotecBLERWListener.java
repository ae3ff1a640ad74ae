/*
 * Callback handed each received byte buffer; an implementation may block and be interrupted.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

public interface BrivotecBLERWListener {
    void onRXChanged(byte[] receivedBuffer) throws InterruptedException;
}
