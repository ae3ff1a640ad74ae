package com.zendeto.androidlelibrary.model;

/** The beacon encryption keys the server hands out: device key and name-space key, in hex. */
public class VHLiteEncryptionKey {
    /**
     * Hex text as the server hands it out; null until filled, as there are no setters.
     */
    private String deviceValue;
    private String nameSpaceValue;

    public String getDeviceValue() {
        return deviceValue;
    }

    public String getNameSpaceValue() {
        return nameSpaceValue;
    }
}
