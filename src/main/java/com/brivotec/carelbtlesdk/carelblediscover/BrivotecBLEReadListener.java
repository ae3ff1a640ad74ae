/*
 * Callback handed the bytes of a characteristic read; an implementation may block and be
 * interrupted.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

public interface BrivotecBLEReadListener {
    void onCharacteristicRead(byte[] readBuffer) throws InterruptedException;
}
