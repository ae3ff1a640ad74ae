/*
 * Classifies BLE scan results through HistoryManager.checkBLEPacket. isNewDataAvailable answers
 * only whether the packet type is newDataAvailable, while isValid puts a wider test into a
 * SellaviaDeviceModel. Both methods are static synchronized, so callers on any thread run one at a
 * time on the class lock. An exception is printed and gives the negative answer.
 */
package com.torneren.thirdpartysdk.sellavia.check;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.jalbevel.blesdk.beaconhistory.HistoryManager;
import com.jalbevel.blesdk.beaconhistory.PacketType;

public class SellaviaCheck {

    static public synchronized boolean isNewDataAvailable(ScanResult result) {
        boolean isFound = false;
        try {
            if (HistoryManager.checkBLEPacket(result) == PacketType.newDataAvailable) {
                isFound = true;
            } else {
                isFound = false;
            }
        } catch (Exception e) { e.printStackTrace(); }

        return isFound;
    }

    static public synchronized SellaviaDeviceModel isValid(Context context, ScanResult result) {
        boolean isFound = false;
        SellaviaDeviceModel sellaviaDeviceModel=new SellaviaDeviceModel();
        try {
            PacketType packetType = HistoryManager.checkBLEPacket(result);
            // newDataAvailable and noNewData both count as valid; any other type gives false.
            if (packetType == PacketType.newDataAvailable || packetType == PacketType.noNewData) {
                isFound = true;
            } else {
                isFound = false;
            }
            sellaviaDeviceModel.setValidDevice(isFound);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sellaviaDeviceModel;
    }
}
