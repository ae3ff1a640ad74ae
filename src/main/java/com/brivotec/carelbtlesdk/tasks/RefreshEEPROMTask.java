/*
 * Asks the controller to refresh its EEPROM in the background and tells the status listener
 * whether it succeeded. doInBackground skips devices with info code 1073 and selects a controller
 * variant by device type. It then calls refreshEEPROM with a 5000 timeout, retrying after
 * interruptions while the listener's refresh flag stays set. The result pair carries only a
 * status, hence the Void second element; onPostExecute reports true only for status 1020.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class RefreshEEPROMTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    public final BrivotecBLEStatusListener listener;
    /**
     * Holds the chosen variant; null means the device type had no match.
     */
    public BrivotecPJEZ controller;

    public RefreshEEPROMTask(BrivotecBLEStatusListener listener){
        this.listener = listener;
    }

    @Override
    public Pair<Integer, Void> doInBackground(Void... voids) {
        if (listener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = listener.getBrivotecDeviceAccess();

        try {
            // Info code 1073 yields null before a controller is chosen.
            if (listener.getDevice().getDeviceInfo().first == 1073)
                return null;

            // Type 0 gives BrivotecPJEZ, 1 gives BrivotecPJEZSmall, and 2 or 3 give BrivotecIJM;
            // other types stop at the null check below.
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

        // Retry while the refresh is still requested
        while(listener.isRefreshEEPROM()) {
            try {
                // An interrupted call is printed and tried again while the flag holds; a cleared
                // flag ends the loop with null.
                return controller.refreshEEPROM(listener.getDevice(), 5000);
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
                // Any status other than 1020, or a null result, is reported as false.
                if (response.first == 1020)
                    listener.setRefreshEEPROMTaskResponse(true);
                else
                    listener.setRefreshEEPROMTaskResponse(false);
            }
            else
                listener.setRefreshEEPROMTaskResponse(false);
        }
    }
}
