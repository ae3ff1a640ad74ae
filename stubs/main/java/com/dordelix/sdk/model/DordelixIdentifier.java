/*
 * Stand-in for the Nexo vendor SDK's device identifier (no registry serves it): the device's
 * Dordelix id (read from it once connected; null before) and its Bluetooth address.
 */
package com.dordelix.sdk.model;

public final class DordelixIdentifier {
    private final String dordelixId, address;

    public DordelixIdentifier(String dordelixId, String address) {
        this.dordelixId = dordelixId;
        this.address = address;
    }

    @Override
    public String toString() {
        return dordelixId + " (" + address + ")";
    }
}
