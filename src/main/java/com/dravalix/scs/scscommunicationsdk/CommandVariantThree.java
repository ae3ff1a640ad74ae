/*
 * Stateless CommandBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantThree extends CommandBase {

    public static final CommandVariantThree instance = new CommandVariantThree();
}
