/*
 * Queues each characteristic value read into the shared notifications collection of the device it
 * was built with.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEReadListener;

public final class CharacteristicReadListener implements BrivotecBLEReadListener {

    public final BrivotecBLEDevice device;

    public CharacteristicReadListener(BrivotecBLEDevice device) {
        this.device = device;
    }

    @Override
    public final void onCharacteristicRead(byte[] value) throws InterruptedException {
        // The device's notification semaphore guards the add against other users of that
        // collection.
        device.notificationSemaphore.acquire();
        device.notifications.add(value);
        device.notificationSemaphore.release();
    }
}
