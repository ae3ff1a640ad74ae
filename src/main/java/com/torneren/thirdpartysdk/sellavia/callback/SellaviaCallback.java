package com.torneren.thirdpartysdk.sellavia.callback;

import com.jalbevel.blesdk.beaconhistory.HistoryItem;
import com.zendeto.androidlelibrary.ble.SmartDevice;

import java.util.ArrayList;

/**
 * What SellaviaUtils reports of a history download, on the main thread.
 */
public interface SellaviaCallback {

    /**
     * Reports a failed download for that SmartDevice. message and e describe the failure.
     */
    void onSellaviaLoadError(SmartDevice smartDevice, String message, Exception e);

    /**
     * items is empty when the beacon had nothing new; json is the downloaded history as saved.
     */
    void onSellaviaLoadComplete(SmartDevice smartDevice, ArrayList<HistoryItem> items, String json);

    void onSellaviaLogEvent(SmartDevice smartDevice, String status);

    /**
     * loadedEvents of numberOfEvents have been read so far.
     */
    void onSellaviaLoadProgress(SmartDevice smartDevice, int loadedEvents, int numberOfEvents);

}
