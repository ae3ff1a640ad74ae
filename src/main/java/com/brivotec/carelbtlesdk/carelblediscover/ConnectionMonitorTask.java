/*
 * Rechecks the connection every second on the service's handler while servicesReady is set, the
 * status listener exists and Bluetooth is on. As soon as one of these fails, it calls disconnect
 * on the service instead of posting itself again.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import com.brivotec.carelbtlesdk.utils.BrivotecBluetoothUtils;

public final class ConnectionMonitorTask implements Runnable {
    public final BrivotecBluetoothLeService service;

    public ConnectionMonitorTask(BrivotecBluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            if (this.service.servicesReady && this.service.statusListener != null && BrivotecBluetoothUtils.isBluetoothOn(this.service.statusListener.getContext())) {
                if (this.service.handler != null) {
                    this.service.handler.postDelayed(this.service.connectionMonitor, 1000);
                }
            } else {
                this.service.disconnect();
            }
        } catch (Exception e) {
            // An exception stops the checks whenever it is thrown before the next run has been
            // posted.
            e.printStackTrace();
        }
    }
}
