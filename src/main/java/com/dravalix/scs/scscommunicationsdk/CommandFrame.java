package com.dravalix.scs.scscommunicationsdk;

import java.util.ArrayList;

/**
 * Base for command frames tied to one ControllerRegister; the payload bytes are set later through
 * setPayload.
 */
public abstract class CommandFrame {
    public final ControllerRegister info;
    public byte[] payload;

    public CommandFrame(ControllerRegister deviceInfo) {
        this.info = deviceInfo;
        ArrayList attributes = deviceInfo.getMaps();
        // The first map's units are read only when the list is non-empty and they are not blank.
        // The local variable goes unused and has no effect.
        if (!attributes.isEmpty() && ((ControllerRegisterMap) attributes.get(0)).getUnits().length() != 0) {
            String model = ((ControllerRegisterMap) attributes.get(0)).getUnits();
        }
    }

    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
