/*
 * Runs a firmware flash in the background, sending the listener's selected firmware to the
 * listener's device after a handshake. The outcome goes back to the listener through its flash
 * status flag. A partial wake lock keeps the CPU running during the transfer if one can be taken.
 * If the wake lock cannot be taken, the flash still runs, and a null listener makes the task do
 * nothing.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

public class FlashFirmwareTask extends AsyncTask<Void, Void, Void> {

    public final BrivotecBLEStatusListener listener;

    public FlashFirmwareTask(BrivotecBLEStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... args) {

        if (listener == null) {
            return null;
        }

        PowerManager.WakeLock wakeLock = null;

        PowerManager powerManager = (PowerManager) listener.getContext().getSystemService(Context.POWER_SERVICE);
        try {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BRIVOTEC_BLE_DEMO:wakelock");
            wakeLock.acquire();
        } catch (Exception e) {
            // ignored: flashing proceeds without the wake lock
        }

        try {
            // Only a handshake result of 1010 starts the flash, and any other result marks the
            // flash as failed. Both calls use a 5000 timeout argument.
            if (listener.getDevice().handShake(listener, 5000) == 1010) {
                listener.setFWFlashStatus(true);
                listener.getDevice().flashFirmware(listener.getSelectedFirmware(), listener, 5000);
            } else {
                listener.setFWFlashStatus(false);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            listener.setFWFlashStatus(false);
        } finally {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        return null;
    }

}
