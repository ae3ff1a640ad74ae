/*
 * Lists the characteristics each of two services must expose: TX and RX for the first, and for the
 * second the same three that open BrivotecExtendedServiceMap's longer list. Values are fixed-size
 * lists held in a raw map.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import java.util.Arrays;
import java.util.HashMap;

public final class BrivotecServiceMap extends HashMap {
    public BrivotecServiceMap() {

        put(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1, Arrays.asList(
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_TX,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX
        ));
        put(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2, Arrays.asList(
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_SET_NAME,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY
        ));
    }
}
