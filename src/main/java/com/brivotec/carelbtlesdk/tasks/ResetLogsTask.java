/*
 * Tells the controller to reset its logs in the background and reports the outcome to the status
 * listener. Like the other controller tasks, it skips info code 1073 and picks a controller
 * variant from the device type. It then calls resetLogs with a 5000 timeout, retrying after each
 * interruption while the listener's reset flag stays set. Only status 1030 is reported as success;
 * the pair's Void second element carries nothing.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class ResetLogsTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    public final BrivotecBLEStatusListener listener;
    /**
     * Holds the chosen variant, or null for an unmatched device type.
     */
    public BrivotecPJEZ controller;

    public ResetLogsTask(BrivotecBLEStatusListener listener){
        this.listener = listener;
    }

    @Override
    public Pair<Integer, Void> doInBackground(Void... voids) {
        if (listener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = listener.getBrivotecDeviceAccess();

        try {
            // Info code 1073 makes the task return null without contacting a controller.
            if (listener.getDevice().getDeviceInfo().first == 1073)
                return null;

            // Type 0 maps to BrivotecPJEZ, 1 to BrivotecPJEZSmall, and 2 or 3 to BrivotecIJM;
            // anything else leaves controller null.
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

        // Retry while the reset is still requested
        while(listener.isResetLogs()) {
            try {
                // Returns on the first completed call; an interruption loops back only while the
                // flag is still set.
                return controller.resetLogs(listener.getDevice(), 5000);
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
                // A null result and any status except 1030 both report false.
                if (response.first == 1030)
                    listener.setResetLogsTaskResponse(true);
                else
                    listener.setResetLogsTaskResponse(false);
            }
            else
                listener.setResetLogsTaskResponse(false);
        }
    }
}
