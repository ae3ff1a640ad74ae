/*
 * Writes a timezone string to the controller in the background and reports success to the status
 * listener. doInBackground skips devices with info code 1073 and selects a controller variant by
 * device type. It then calls setTimezone with a 5000 timeout, retrying after each interruption
 * while the listener's write-timezone flag stays set. onPostExecute reports true only for status
 * 100.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class WriteTimezoneTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    public final BrivotecBLEStatusListener listener;
    /**
     * Passed unchanged on every attempt.
     */
    public final String timezone;
    /**
     * Holds the matched variant; null means no device type matched.
     */
    public BrivotecPJEZ controller;

    public WriteTimezoneTask(BrivotecBLEStatusListener listener, String timezone){
        this.listener = listener;
        this.timezone = timezone;
    }

    @Override
    public Pair<Integer, Void> doInBackground(Void... voids) {
        if (listener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = listener.getBrivotecDeviceAccess();

        try {
            // Info code 1073 ends the task with null before any controller is created.
            if (listener.getDevice().getDeviceInfo().first == 1073)
                return null;

            // Type 0 gives BrivotecPJEZ, 1 gives BrivotecPJEZSmall, and 2 or 3 give BrivotecIJM;
            // unmatched types stop at the null check.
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

        // Retry while the write is still requested
        while(listener.isWriteTimezone()) {
            try {
                // Returns on the first completed write; an interrupted one is printed and retried
                // while the flag holds, else null.
                return controller.setTimezone(listener.getDevice(), timezone, 5000);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Pair<Integer, Void> response) {
        super.onPostExecute(response);
        if (listener != null){
            if (response != null){
                // A null result or any status other than 100 reports false.
                if (response.first == 100)
                    listener.setWriteTimezoneTaskResponse(true);
                else
                    listener.setWriteTimezoneTaskResponse(false);
            }
            else
                listener.setWriteTimezoneTaskResponse(false);
        }
    }
}
