/*
 * Maps android.util.JsonToken ordinals to case numbers when the class loads: NUMBER 1, STRING 2,
 * BEGIN_OBJECT 3 and BEGIN_ARRAY 4, with every other token reading 0. Each slot has its own guard,
 * so a token missing from the platform enum only leaves that entry unset.
 */
package com.dravalix.scs.scscommunicationsdk;

import android.util.JsonToken;

/**
 * Switch lookup table for JsonToken ordinals.
 */
public abstract class JsonTokenSwitchMap {
    public static final int[] $SwitchMap$android$util$JsonToken;

    public JsonTokenSwitchMap() {
    }

    static {
        int[] tokenMap = new int[JsonToken.values().length];
        try {
            tokenMap[JsonToken.NUMBER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            tokenMap[JsonToken.STRING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            tokenMap[JsonToken.BEGIN_OBJECT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            tokenMap[JsonToken.BEGIN_ARRAY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$util$JsonToken = tokenMap;
    }
}
