package com.melretia.vhlite.services;

import com.zendeto.androidlelibrary.localization.Language;

/**
 * TEMPORARY on branch scs only: the members of the app's VHProcessUtils (written on branch app)
 * that the SCS SDK's tasks call, so that this branch builds. Drop this file when branch app lands.
 */
public class VHProcessUtils {
    public Language language;

    public void updateStatus(String status, boolean append) {
    }

    public void startProcess(int index, int count, boolean restart) {
    }
}
