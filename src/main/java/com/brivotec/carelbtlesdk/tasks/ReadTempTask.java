/*
 * Reads a temperature from the connected controller on a background thread and reports it to the
 * status listener. doInBackground picks a controller class from the device type held by the
 * listener's device access, then calls getTemperature with a 5000 timeout, retrying after each
 * interruption while the listener's read-temperature flag stays set. onPostExecute, which
 * AsyncTask runs on the main thread, turns the status pair into a success flag plus text.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class ReadTempTask extends AsyncTask<Void, Void, Pair<Integer, Float>> {

    /**
     * Supplies the device, the device access and the read flag, and receives the result; when it
     * is null, neither phase does anything.
     */
    public final BrivotecBLEStatusListener listener;
    /**
     * Declared as BrivotecPJEZ, so the small and IJM variants assigned below must be subtypes of
     * it; it stays null for unmatched device types.
     */
    public BrivotecPJEZ controller;

    public ReadTempTask(BrivotecBLEStatusListener listener){
        this.listener = listener;
    }

    @Override
    public Pair<Integer, Float> doInBackground(Void... voids) {
        if (listener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = listener.getBrivotecDeviceAccess();

        try {
            // A device whose info code is 1073 is skipped before any controller is chosen, so the
            // result is null.
            if (listener.getDevice().getDeviceInfo().first == 1073)
                return null;

            // Type 0 maps to BrivotecPJEZ, 1 to BrivotecPJEZSmall, and 2 or 3 to BrivotecIJM; any
            // other type leaves controller null and ends the task at the check below.
            if (brivotecDeviceAccess.getDeviceType() == 0)
                controller = new BrivotecPJEZ();
            else if (brivotecDeviceAccess.getDeviceType() == 1)
                controller = new BrivotecPJEZSmall();
            else if (brivotecDeviceAccess.getDeviceType() == 2 || brivotecDeviceAccess.getDeviceType() == 3)
                controller = new BrivotecIJM();
        } catch (InterruptedException e){
            e.printStackTrace();
            return null;
        }

        if (controller == null)
            return null;

        // Retry while the read is still requested
        while(listener.isReadTemp()) {
            try {
                // Returns on the first completed read; an interruption loops back, and once the
                // flag is cleared the loop exits with null.
                return controller.getTemperature(listener.getDevice(), 5000);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Pair<Integer, Float> response) {
        super.onPostExecute(response);
        if (listener != null){
            if (response != null){
                // Only status 800 counts as success; the float becomes text by concatenation, so
                // 21.5f is passed as "21.5".
                if (response.first == 800)
                    listener.setReadTempTaskResponse(true, response.second+"");
                else
                    listener.setReadTempTaskResponse(false, "");
            }
            else {
                // A null result from any early exit in doInBackground, including the flag being
                // off, replaces the log with the unsupported-controller message.
                listener.clearLog();
                listener.updateLog("Unsupported controller\n");
                listener.setReadTempTaskResponse(false, "");
            }
        }
    }
}
