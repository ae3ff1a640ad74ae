/*
 * A process-wide singleton that delivers SqLiteLogHistory values through MutableLiveData channels
 * keyed by name. Posting creates the channel on first use.
 */
package com.melretia.vhlite.utils;

import androidx.lifecycle.MutableLiveData;

import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import java.util.concurrent.ConcurrentHashMap;

public class LiveDataBus {

    public static final String VH_ASSOCIATION_NOTIFICATION = "VH_ASSOCIATION_NOTIFICATION";
    public static final LiveDataBus instance = new LiveDataBus();

    /**
     * Channel name to LiveData. Entries are only ever added, so one channel object serves every
     * later post under the same key.
     */
    public final ConcurrentHashMap<String, MutableLiveData<SqLiteLogHistory>> channels =
            new ConcurrentHashMap<>();

    /*-----------------------------------------
     * Public Post Methods
     ------------------------------------------*/

    public final void postAssociation(SqLiteLogHistory barcode) {
        // computeIfAbsent makes creation atomic, so concurrent first posts share one channel.
        // postValue lets callers post from any thread and delivers the value on the main thread.
        channels.computeIfAbsent(VH_ASSOCIATION_NOTIFICATION, key -> new MutableLiveData<>()).postValue(barcode);
    }
}
