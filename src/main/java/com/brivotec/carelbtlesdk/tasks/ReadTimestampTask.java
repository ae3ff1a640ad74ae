/*
 * Reads a timestamp from the connected controller off the main thread and hands it to the status
 * listener. doInBackground chooses a controller class from the device type, then calls
 * getTimestamp with a 5000 timeout, retrying after interruptions while the listener's
 * read-timestamp flag stays set. onPostExecute accepts only status 500 and passes the value scaled
 * by 1000. Every other outcome, including null, is reported as false with 0.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class ReadTimestampTask extends AsyncTask<Void, Void, Pair<Integer, Integer>> {

    public final BrivotecBLEStatusListener listener;
    /**
     * Declared as BrivotecPJEZ so any of the three variants fits; it is null when the device type
     * has no match.
     */
    public BrivotecPJEZ controller;

    public ReadTimestampTask(BrivotecBLEStatusListener listener){
        this.listener = listener;
    }

    @Override
    public Pair<Integer, Integer> doInBackground(Void... voids) {
        if (listener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = listener.getBrivotecDeviceAccess();

        try {
            // Info code 1073 ends the task with null before a controller is built.
            if (listener.getDevice().getDeviceInfo().first == 1073)
                return null;

            // Type 0 gives BrivotecPJEZ, 1 gives BrivotecPJEZSmall, and 2 or 3 give BrivotecIJM;
            // other types fall through to the null check.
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
        while(listener.isReadTimestamp()) {
            try {
                // An interruption is printed and the flag is checked again, so the read repeats
                // until it completes or the flag is cleared.
                return controller.getTimestamp(listener.getDevice(), 5000);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Pair<Integer, Integer> response) {
        super.onPostExecute(response);
        if (listener != null){
            if (response != null){
                // The cast makes the multiplication long: 3,000,000 becomes 3,000,000,000, which
                // an int product could not hold.
                if (response.first == 500)
                    listener.setReadTimestampTaskResponse(true, response.second*(long)1000);
                else
                    listener.setReadTimestampTaskResponse(false, 0);
            }
            else
                listener.setReadTimestampTaskResponse(false, 0);
        }
    }
}
