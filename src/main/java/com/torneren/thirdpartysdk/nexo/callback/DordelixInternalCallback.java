package com.torneren.thirdpartysdk.nexo.callback;

import com.dordelix.sdk.exception.DordelixBleError;
import com.zendeto.androidlelibrary.ble.SmartDevice;

/**
 * Receives DordelixUtils' status messages, load errors, download progress and the saved download,
 * each tied to the SmartDevice it concerns.
 */
public interface DordelixInternalCallback {

    /**
     * Every call names the SmartDevice it concerns, so one callback can tell devices apart.
     */
    void onDordelixUpdate(SmartDevice smartDevice, String message);

    void onDordelixLoadError(SmartDevice smartDevice, DordelixBleError error);

    void onDordelixProgress(SmartDevice smartDevice, int progress, String message);

    /**
     * data is what was saved (null when the server fetch failed); isSuccess tells whether the file
     * and its row were written.
     */
    void onDordelixLoadComplete(SmartDevice smartDevice, String data, Boolean isSuccess);
}
