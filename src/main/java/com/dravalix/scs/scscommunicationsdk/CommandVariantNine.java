/*
 * Stateless CommandBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantNine extends CommandBase {

    public static final CommandVariantNine instance = new CommandVariantNine();
}
