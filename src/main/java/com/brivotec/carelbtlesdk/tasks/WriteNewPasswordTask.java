/*
 * Sends a new password to the device in the background and reports success to the status listener.
 * Unlike the controller tasks, it calls setNewPassword on the listener's device directly, with no
 * device-type selection. It repeats after interruptions while the listener's write-new-password
 * flag stays set, and onPostExecute treats only status 1050 as success.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

public class WriteNewPasswordTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    public final BrivotecBLEStatusListener listener;
    /**
     * Passed unchanged on every attempt.
     */
    public final String password;

    public WriteNewPasswordTask(BrivotecBLEStatusListener listener, String password){
        this.listener = listener;
        this.password = password;
    }

    @Override
    public Pair<Integer, Void> doInBackground(Void... voids) {
        if (listener != null) {
            while (listener.isWriteNewPassword()) {
                try {
                    // Returns on the first completed call; an interrupted call is printed and
                    // retried if the flag is still set, otherwise the loop exits with null.
                    return listener.getDevice().setNewPassword(password, 5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Pair<Integer, Void> response) {
        super.onPostExecute(response);

        if (listener != null){
            if (response != null){
                if (response.first == 1050)
                    listener.setWriteNewPasswordTaskResponse(true);
                else
                    listener.setWriteNewPasswordTaskResponse(false);
            }
            else
                listener.setWriteNewPasswordTaskResponse(false);
        }
    }
}
