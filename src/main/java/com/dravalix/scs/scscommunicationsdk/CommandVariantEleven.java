/*
 * Stateless CommandBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantEleven extends CommandBase {

    public static final CommandVariantEleven instance = new CommandVariantEleven();
}
