/*
 * Stateless CommandBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class CommandVariantEight extends CommandBase {

    public static final CommandVariantEight instance = new CommandVariantEight();
}
