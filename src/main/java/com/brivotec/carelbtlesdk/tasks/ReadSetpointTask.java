/*
 * Reads the controller setpoint in the background and reports it to the listener as text.
 * doInBackground picks the decoder from the device type in the same way as the log task and asks
 * it for the setpoint; onPostExecute reports success only for status 700.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class ReadSetpointTask extends AsyncTask<Void, Void, Pair<Integer,Float>> {

    public final BrivotecBLEStatusListener listener;
    public BrivotecPJEZ controller;

    public ReadSetpointTask(BrivotecBLEStatusListener listener){
        this.listener = listener;
    }

    @Override
    public Pair<Integer,Float> doInBackground(Void... params) {
        if(this.listener == null)
            return null;
        BrivotecDeviceAccess deviceAccess = this.listener.getBrivotecDeviceAccess();
        try {
            // A device-info status of 1073, an unknown device type or an interruption here all
            // return null, which onPostExecute reports as an unsupported controller.
            if (this.listener.getDevice().getDeviceInfo().first == 1073)
                return null;
            if (deviceAccess.getDeviceType() == 0) {
                this.controller = new BrivotecPJEZ();
            } else if (deviceAccess.getDeviceType() == 1) {
                this.controller = new BrivotecPJEZSmall();
            } else if ((deviceAccess.getDeviceType() == 2) || (deviceAccess.getDeviceType() == 3)) {
                this.controller = new BrivotecIJM();
            }
            if(this.controller == null)
                return null;
        }catch (InterruptedException e){
            e.printStackTrace();
            return null;
        }
        // Retries only after an interruption while the setpoint flag stays set; a cleared flag
        // returns null.
        while (this.listener.isReadSetpoint()) {
            try {
                Pair<Integer,Float> response = controller.getSetpoint(listener.getDevice(), 5000);
                return response;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Pair<Integer, Float> response) {
        super.onPostExecute(response);
        if(this.listener != null) {
            if (response != null) {
                if (response.first == 700) {
                    // String.valueOf formats the float, e.g. 4.5f becomes 4.5; a null value
                    // becomes the text null.
                    listener.setReadSetpointTaskResponse(true,"" + String.valueOf(response.second));
                }else
                    listener.setReadSetpointTaskResponse(false,"");
            }else{
                // A null response covers every early exit from doInBackground, including a cleared
                // flag, so all of them share this message.
                listener.clearLog();
                listener.updateLog("Unsupported controller\n");
                listener.setReadSetpointTaskResponse(false,"");
            }
        }
    }

}
