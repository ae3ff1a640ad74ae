/*
 * Immutable bottler record holding an id, a name and three raw lists of parameters, peripherals
 * and commands. The getters hand back the stored lists themselves, so the record can still change
 * through them.
 */
package com.dravalix.scs.scscommunicationsdk;

import java.util.ArrayList;

public final class BottlerImpl implements SCSBottler {
    public final int bottlerId;
    public final String bottlerName;
    public final ArrayList parameters;
    public final ArrayList peripherals;
    public final ArrayList commands;

    /**
     * The lists are assigned by reference and never checked, so later changes by the caller show
     * through the getters, and null lists stay null.
     */
    public BottlerImpl(int bottlerId, String bottlerName, ArrayList parameters, ArrayList peripherals, ArrayList commands) {
        this.bottlerId = bottlerId;
        this.bottlerName = bottlerName;
        this.parameters = parameters;
        this.peripherals = peripherals;
        this.commands = commands;
    }

    @Override
    public final int getBottlerId() {
        return this.bottlerId;
    }

    @Override
    public final String toString() {
        // The enabled flag is always printed as true, since the class keeps no enabled field.
        return "SCSBottlerImpl{bottlerId=" + this.bottlerId + ", bottlerName='" + this.bottlerName + "', bottlerEnabled=" + true + "}";
    }

    public final ArrayList getParameters() {
        return this.parameters;
    }

    public final ArrayList getPeripherals() {
        return this.peripherals;
    }

    public final ArrayList getCommands() {
        return this.commands;
    }
}
