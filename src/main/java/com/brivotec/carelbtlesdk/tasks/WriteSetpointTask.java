/*
 * Writes a setpoint given as text to the controller in the background and reports success to the
 * status listener. doInBackground skips info code 1073 and picks a controller variant from the
 * device type. It then calls setSetpoint with a 5000 timeout, retrying after interruptions while
 * the listener's write-setpoint flag stays set. Only status 600 is reported as success.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class WriteSetpointTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    public final BrivotecBLEStatusListener listener;
    /**
     * Kept as text; it is parsed inside the retry loop, not in the constructor.
     */
    public final String setpoint;
    /**
     * Holds the matched variant, or null when the device type has no match.
     */
    public BrivotecPJEZ controller;

    public WriteSetpointTask(BrivotecBLEStatusListener listener, String setpoint){
        this.listener = listener;
        this.setpoint = setpoint;
    }

    @Override
    public Pair<Integer, Void> doInBackground(Void... voids) {
        if (listener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = listener.getBrivotecDeviceAccess();

        try {
            // Info code 1073 returns null before any controller is built.
            if (listener.getDevice().getDeviceInfo().first == 1073)
                return null;

            // Type 0 gives BrivotecPJEZ, 1 gives BrivotecPJEZSmall, and 2 or 3 give BrivotecIJM;
            // other types end at the null check.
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
        while(listener.isWriteSetpoint()) {
            try {
                // The text is parsed on every attempt, so "4.5" is sent as 4.5f; text
                // that does not parse is reported as failure.
                return controller.setSetpoint(listener.getDevice(), Float.parseFloat(setpoint), 5000);
            } catch (InterruptedException e){
                // An interruption is printed and the loop runs again, whereas a parse failure
                // returns at once because the same text would fail on every retry.
                e.printStackTrace();
            } catch (NumberFormatException e){
                return null;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Pair<Integer, Void> response) {
        super.onPostExecute(response);
        if (listener != null){
            if (response != null){
                // Status 600 is the only success; a null result, such as from unparsable text,
                // reports false.
                if (response.first == 600)
                    listener.setWriteSetpointTaskResponse(true);
                else
                    listener.setWriteSetpointTaskResponse(false);
            }
            else
                listener.setWriteSetpointTaskResponse(false);
        }
    }
}
