/*
 * Ends a connection attempt that has taken too long: it removes its own pending posts, closes the
 * connection and reports the device disconnected.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

public final class ConnectionTimeoutTask implements Runnable {
    public final BrivotecBluetoothLeService service;

    public ConnectionTimeoutTask(BrivotecBluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (this.service.handler != null) {
            this.service.handler.removeCallbacks(this.service.timeoutTask);
        }
        this.service.closeConnection();
        if (this.service.listener != null) {
            this.service.listener.onDeviceDisconnected(this.service.device);
        }
    }
}
