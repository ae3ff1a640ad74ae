/*
 * Fetches RTC failure data from the device in the background with a 5000 timeout, then on the UI
 * thread reports success with the returned bytes only when the status is 550.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

public class ReadRTCFailTask extends AsyncTask<Void, Void, Pair<Integer,byte[]>> {
    public final BrivotecBLEStatusListener listener;

    public ReadRTCFailTask(BrivotecBLEStatusListener listener){
        this.listener = listener;
    }

    @Override
    public Pair<Integer, byte[]> doInBackground(Void... params) {
        if(this.listener == null)
            return null;
        // The loop repeats only after an InterruptedException; any returned response, or a cleared
        // flag, ends it.
        while (listener.isReadRTCFail()) {
            try {
                return listener.getDevice().getRTCFail(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Pair<Integer, byte[]> response) {
        super.onPostExecute(response);
        if(this.listener != null) {
            if (response != null) {
                // Any other status, or no response at all, is reported as failure with null data.
                if (response.first == 550) {
                    listener.setReadRTCFailTaskResponse(true, response.second);
                }else
                    listener.setReadRTCFailTaskResponse(false,null);
            }else
                listener.setReadRTCFailTaskResponse(false, null);
        }
    }
}
