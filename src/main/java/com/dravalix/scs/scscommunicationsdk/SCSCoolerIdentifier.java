/*
 * Enumerates two cooler identifier kinds, each with a lowercase string value, and fills a static
 * map from value to constant when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

import java.util.EnumSet;
import java.util.HashMap;

public enum SCSCoolerIdentifier {
    SERIAL("serial"),
    ASSET("asset");
    
    public static final Companion Companion = new Companion();
    private static final HashMap<String, SCSCoolerIdentifier> lookup;
    private final String value;

    static {
        HashMap<String, SCSCoolerIdentifier> hashMap = new HashMap<>();
        lookup = hashMap;
        for (SCSCoolerIdentifier identifier : EnumSet.allOf(SCSCoolerIdentifier.class)) {
            // Keys are the string values, so "serial" maps to SERIAL; a repeated value would
            // overwrite the earlier constant.
            hashMap.put(identifier.getValue(), identifier);
        }
    }

    SCSCoolerIdentifier(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class Companion {
    }
}
