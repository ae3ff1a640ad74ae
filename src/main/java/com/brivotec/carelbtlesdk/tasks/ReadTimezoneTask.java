/*
 * Reads the controller's timezone text in the background and reports it to the status listener. It
 * skips devices with info code 1073 and picks a controller variant by device type. It then calls
 * getTimezone with a 5000 timeout, repeating after an interruption while the listener's
 * read-timezone flag stays set. Status 200 passes the returned string on as success; anything
 * else, including a null result, reports false with an empty string.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class ReadTimezoneTask extends AsyncTask<Void, Void, Pair<Integer, String>> {

    public final BrivotecBLEStatusListener listener;
    /**
     * Holds whichever variant matched the device type, or null when none did.
     */
    public BrivotecPJEZ controller;

    public ReadTimezoneTask(BrivotecBLEStatusListener listener){
        this.listener = listener;
    }

    @Override
    public Pair<Integer, String> doInBackground(Void... voids) {
        if (listener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = listener.getBrivotecDeviceAccess();

        try {
            // Info code 1073 returns null here, before any controller is created.
            if (listener.getDevice().getDeviceInfo().first == 1073)
                return null;

            // Type 0 maps to BrivotecPJEZ, 1 to BrivotecPJEZSmall, and 2 or 3 to BrivotecIJM;
            // unmatched types leave controller null.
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
        while(listener.isReadTimezone()) {
            try {
                // Returns on the first completed read; an interrupted one is retried only while
                // the flag is still set.
                return controller.getTimezone(listener.getDevice(), 5000);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Pair<Integer, String> response) {
        super.onPostExecute(response);
        if (listener != null){
            if (response != null){
                // Only 200 counts as success, and the string is then passed through unchanged.
                if (response.first == 200)
                    listener.setReadTimezoneTaskResponse(true, response.second);
                else
                    listener.setReadTimezoneTaskResponse(false, "");
            }
            else
                listener.setReadTimezoneTaskResponse(false, "");
        }
    }
}
