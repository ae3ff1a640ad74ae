/*
 * Stateless CommandBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantSix extends CommandBase {

    public static final CommandVariantSix instance = new CommandVariantSix();
}
