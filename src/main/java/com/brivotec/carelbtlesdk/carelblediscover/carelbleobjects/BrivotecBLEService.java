/*
 * Groups a GATT service with its characteristic wrappers, held in a map keyed by UUID.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.UUID;

public class BrivotecBLEService {
    public BluetoothGattService gattService;
    public final HashMap<UUID, BrivotecBLECharacteristic> characteristics = new HashMap<>();

    public void addCharacteristic(BrivotecBLECharacteristic ch)
    {
        UUID k = ch.getCharacteristic().getUuid();
        // The first wrapper added for a UUID is kept; later ones with the same UUID are ignored
        // rather than replacing it.
        if (!characteristics.containsKey(k)) {
            characteristics.put(ch.getCharacteristic().getUuid(), ch);
        }
    }

    public HashMap<UUID, BrivotecBLECharacteristic> getCharacteristics() {
        return characteristics;
    }

    public BluetoothGattService getGattService() {
        return gattService;
    }

    public void setGattService(BluetoothGattService gattService) {
        this.gattService = gattService;
    }
}
