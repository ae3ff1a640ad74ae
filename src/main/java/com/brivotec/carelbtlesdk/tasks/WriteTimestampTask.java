/*
 * Writes an integer timestamp to the controller in the background and reports success to the
 * status listener. It selects a controller variant as the other tasks do. Because its whole body
 * sits in one try, an interruption anywhere, including during setTimestamp, ends with null rather
 * than a retry. Status 400 is the only success.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public class WriteTimestampTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    public final BrivotecBLEStatusListener listener;
    /**
     * Sent to setTimestamp unchanged.
     */
    public final int timestamp;
    public BrivotecPJEZ controller;

    public WriteTimestampTask(BrivotecBLEStatusListener listener, int timestamp){
        this.listener = listener;
        this.timestamp = timestamp;
    }

    @Override
    public Pair<Integer, Void> doInBackground(Void... voids) {
        if (listener != null) {

            BrivotecDeviceAccess brivotecDeviceAccess = listener.getBrivotecDeviceAccess();

            try {
                // Info code 1073 returns null before a controller is chosen.
                if (listener.getDevice().getDeviceInfo().first == 1073)
                    return null;

                // Type 0 maps to BrivotecPJEZ, 1 to BrivotecPJEZSmall, and 2 or 3 to BrivotecIJM;
                // any other type leaves controller null.
                if (brivotecDeviceAccess.getDeviceType() == 0)
                    controller = new BrivotecPJEZ();
                else if (brivotecDeviceAccess.getDeviceType() == 1)
                    controller = new BrivotecPJEZSmall();
                else if (brivotecDeviceAccess.getDeviceType() == 2 || brivotecDeviceAccess.getDeviceType() == 3)
                    controller = new BrivotecIJM();

                if (controller == null)
                    return null;

                // The body returns on its first pass, so the loop acts as a single check of the
                // write-timestamp flag; a cleared flag skips the write and yields null.
                while(listener.isWriteTimestamp()) {
                    return controller.setTimestamp(listener.getDevice(), timestamp, 5000);
                }
            } catch (InterruptedException e){
                // The exception is printed, and control then falls through to the null return.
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
                if (response.first == 400)
                    listener.setWriteTimestampTaskResponse(true);
                else
                    listener.setWriteTimestampTaskResponse(false);
            }
            else
                listener.setWriteTimestampTaskResponse(false);
        }
    }
}
