/*
 * Stores each RX change as the device's latest response, then wakes one thread waiting on the
 * device's response wait lock.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLERWListener;

public final class RxChangedListener implements BrivotecBLERWListener {

    public final BrivotecBLEDevice device;

    public RxChangedListener(BrivotecBLEDevice device) {
        this.device = device;
    }

    @Override
    public final void onRXChanged(byte[] value) {

        device.responseLock.lock();
        device.response = value;
        device.responseLock.unlock();

        // The notify comes after the response is stored, so the woken waiter sees the new value.
        synchronized (device.responseWaitLock) {
            device.responseWaitLock.notify();
        }
    }
}
