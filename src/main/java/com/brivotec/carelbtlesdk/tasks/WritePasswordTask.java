/*
 * Sends the password to the device once in the background and reports whether the device answered
 * with status 1040. There is no retry: the flag is checked a single time. Any exception from
 * setPassword, not only an interruption, is printed and turned into a null result, which
 * onPostExecute reports as false.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

public class WritePasswordTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    public final BrivotecBLEStatusListener listener;
    public final String password;

    public WritePasswordTask(BrivotecBLEStatusListener listener, String password){
        this.listener = listener;
        this.password = password;
    }

    @Override
    public Pair<Integer, Void> doInBackground(Void... voids) {
        // With no listener or the flag off, nothing is sent and the result is null.
        if (listener != null && listener.isWritePassword()) {
            try {
                return listener.getDevice().setPassword(password, 5000);
            } catch (Exception e) {
                e.printStackTrace();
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
                if (response.first == 1040)
                    listener.setWritePasswordTaskResponse(true);
                else
                    listener.setWritePasswordTaskResponse(false);
            }
            else
                listener.setWritePasswordTaskResponse(false);
        }
    }
}
