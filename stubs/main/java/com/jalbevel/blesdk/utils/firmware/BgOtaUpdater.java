/*
 * Stand-in for the SYOS SDK's missing background OTA updater (com.jalbevel.blesdk.utils.firmware),
 * which cannot be had: its over-the-air protocol is nowhere in the tree, so this one refuses every
 * upgrade, and FWUpdaterBg reports the update as failed. Only the members FWUpdaterBg calls. The
 * path is dormant: HistoryManager.setFwManager is never called.
 */
package com.jalbevel.blesdk.utils.firmware;

import android.bluetooth.le.ScanRecord;
import android.content.Context;

import java.util.function.IntConsumer;

public class BgOtaUpdater {
    private final String mac;

    public BgOtaUpdater(ScanRecord scanRecord, String mac, Context context, OtaFirmware firmware) {
        this.mac = mac;
    }

    public void doUpgrade(IntConsumer progress) throws Exception {
        throw new UnsupportedOperationException("Background OTA update is not available for " + mac);
    }
}
