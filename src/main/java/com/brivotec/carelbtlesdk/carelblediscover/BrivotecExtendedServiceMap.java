/*
 * Builds the full set of characteristics each of two services must expose, as a map from a service
 * UUID constant to a list of characteristic UUID constants. The first service needs the TX and RX
 * pair. The second needs eleven, and the first three of those match BrivotecServiceMap's list for
 * the same service. The map is raw-typed, so readers cast each value to a list.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import java.util.Arrays;
import java.util.HashMap;

public final class BrivotecExtendedServiceMap extends HashMap {
    public BrivotecExtendedServiceMap() {

        // Arrays.asList returns a fixed-size list, so adding to or removing from a value throws;
        // to change a list, put a new one.
        put(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1, Arrays.asList(
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_TX,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX
        ));
        put(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2, Arrays.asList(
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_SET_NAME,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID
        ));
    }
}
